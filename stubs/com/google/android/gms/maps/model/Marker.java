/*
 * Stand-in for Google Maps of Play services (com.google.android.gms.maps), which is not served for
 * the support library (only the AndroidX 17.x is). It keeps what the app puts on the map (markers,
 * camera, settings, listeners) and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private BitmapDescriptor icon;
    private Object tag;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
