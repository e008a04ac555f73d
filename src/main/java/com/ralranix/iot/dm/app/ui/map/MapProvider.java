package com.ralranix.iot.dm.app.ui.map;

import android.os.Bundle;
import android.support.annotation.DrawableRes;

/**
 * A map put into a container that shows one place: a marker, the camera on it, and the place's
 * address once resolved. The lifecycle calls are forwarded from the hosting screen.
 */
public interface MapProvider {
    /**
     * The listener gets onMapLoaded and, after each addMarker, the resolved address.
     */
    void setMapLoadListener(MapLoadListener listener);

    /**
     * Each lifecycle call is forwarded from the host's callback of the same name, with the host's
     * own bundle.
     */
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    /** Puts a marker with the icon at the GPS position, and resolves its address. */
    void addMarker(@DrawableRes int icon, double latitude, double longitude);

    /**
     * Centres the view on the GPS position; it puts no marker there.
     */
    void moveCamera(double latitude, double longitude);
}
