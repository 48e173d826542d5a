// Small working replacement for the AMap search SDK's RegeocodeAddress (the vendor's geocoding server can't be had).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
    private final List<PoiItem> pois;

    RegeocodeAddress(List<PoiItem> pois) {
        this.pois = pois;
    }

    // places within the query's radius, nearest first
    public List<PoiItem> getPois() {
        return pois;
    }
}
