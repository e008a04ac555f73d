package com.ralranix.iot.dm.app.map.api;

import android.location.Location;

/**
 * Receives the phone's position from a map fragment's my-location layer.
 */
public interface MyLocationCallback {
    /**
     * Called with the position whenever the layer reports one.
     */
    void onLocationChanged(Location location);
}
