// Stand-in for the AMap 3D map SDK's CameraUpdate (the map is a renderer and is not available here).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    // null / NaN: keep the camera's current value
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
