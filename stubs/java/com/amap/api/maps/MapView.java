// Stand-in for the AMap 3D map SDK's MapView (a renderer; the vendor's is native code that can't run here).
// A plain FrameLayout: draws no tiles, holds the AMap and shows info windows as child views.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // a tap on the map reaches AMap.OnMapClickListener
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMap().click();
            }
        });
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        // a destroyed map switches its location layer off
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
    }
}
