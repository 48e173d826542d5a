// Stand-in for the AMap 3D map SDK's Marker (the map is a renderer and is not available here).
// The map that adds the marker supplies showInfoWindow/hideInfoWindow.
package com.amap.api.maps.model;

public abstract class Marker {
    private final String title;
    private final String snippet;

    protected Marker(MarkerOptions options) {
        title = options.title;
        snippet = options.snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();
}
