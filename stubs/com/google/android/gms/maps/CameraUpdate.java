/*
 * Stand-in for Google Maps of Play services (com.google.android.gms.maps), which is not served for
 * the support library (only the AndroidX 17.x is). It keeps what the app puts on the map (markers,
 * camera, settings, listeners) and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
