// Stand-in for the AMap location SDK's AMapLocationListener (a device: GPS and the vendor's location server).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
