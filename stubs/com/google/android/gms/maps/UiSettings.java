/*
 * Stand-in for Google Maps of Play services (com.google.android.gms.maps), which is not served for
 * the support library (only the AndroidX 17.x is). It keeps what the app puts on the map (markers,
 * camera, settings, listeners) and draws nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean compassEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
