package com.ralranix.iot.dm.app.map.api;

import com.ralranix.iot.dm.app.data.net.response.DeviceBean;

/**
 * Taps on a map fragment: on empty map space, or on a device's marker.
 */
public interface MapCallback {
    /**
     * A tap on the map away from any marker.
     */
    void onMapClick();

    /**
     * The device whose marker was tapped.
     */
    void onDeviceSelected(DeviceBean device);
}
