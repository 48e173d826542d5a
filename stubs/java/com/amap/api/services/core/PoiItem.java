// Small working replacement for the AMap search SDK's PoiItem (the vendor's geocoding server can't be had):
// one place of the table in amap_places.txt.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;

    PoiItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
