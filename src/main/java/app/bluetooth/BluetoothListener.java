/*
 * Callback interface for three events: Bluetooth off, a device found, scan stopped.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BluetoothListener {
    void onBluetoothOff();

    void onDeviceFound(BluetoothDevice bluetoothDevice);

    void onScanStopped();
}
