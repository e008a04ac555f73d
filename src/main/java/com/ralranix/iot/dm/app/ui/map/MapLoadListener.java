package com.ralranix.iot.dm.app.ui.map;

/**
 * Hears when a MapProvider's map is ready for markers, and the address found for a marker.
 */
public interface MapLoadListener {
    /**
     * Called when the map can take markers; markers and camera moves belong after this call.
     */
    void onMapLoaded();

    /** address is the full address line; extra the locality it lies in, when known. */
    void onAddressResolved(String address, String extra);
}
