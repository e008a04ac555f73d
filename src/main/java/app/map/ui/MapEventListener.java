/*
 * Receives map events: the map has loaded, the selection was cleared, a device to show details
 * for, and location updates.
 */
package app.map.ui;

import android.location.Location;

import com.ralranix.iot.dm.app.data.net.response.DeviceBean;

public interface MapEventListener {
    void onMapLoaded();

    void clearSelection();

    void showDeviceInfo(DeviceBean device);

    void onLocationChanged(Location location);
}
