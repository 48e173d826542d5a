// Small working replacement for the AMap search SDK's RegeocodeQuery (the vendor's geocoding server can't be had).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;

    // radius in metres; type (coordinate system) is accepted as given
    public RegeocodeQuery(LatLonPoint point, float radius, String type) {
        this.point = point;
        this.radius = radius;
    }
}
