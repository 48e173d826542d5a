// Small working replacement for the AMap search SDK's LatLonPoint (the vendor's geocoding server can't be had).
package com.amap.api.services.core;

public class LatLonPoint {
    final double latitude;
    final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
