package com.ralranix.iot.dm.app.map.api;

import com.ralranix.iot.dm.app.data.XMarkerOption;

import java.util.List;

/**
 * What a map fragment offers its host: markers for devices, the camera, the my-location layer and
 * a callback for taps.
 */
public interface MapController {
    /**
     * Centres the camera on the given latitude and longitude.
     */
    void moveToLocation(double latitude, double longitude);

    void showMyLocation();

    /**
     * Adds one marker for each option given.
     */
    void addMarkers(List<XMarkerOption> sources);

    void setMapCallback(MapCallback callback);
}
