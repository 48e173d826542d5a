// Small working replacement for the AMap search SDK's GeocodeResult (the vendor's geocoding server can't be had).
// Forward geocoding is never asked for, so no result is ever made.
package com.amap.api.services.geocoder;

public class GeocodeResult {

    private GeocodeResult() {
    }
}
