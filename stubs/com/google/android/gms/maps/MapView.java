/*
 * Stand-in for Google Maps of Play services (com.google.android.gms.maps), which is not served for
 * the support library (only the AndroidX 17.x is). It keeps what the app puts on the map (markers,
 * camera, settings, listeners) and draws nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap();
    }

    /** The map is handed over once created, on the main thread's next turn. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    map = new GoogleMap();
                }
                callback.onMapReady(map);
            }
        });
    }

    /**
     * Empty here, while Google Maps' MapView needs these lifecycle calls forwarded.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
