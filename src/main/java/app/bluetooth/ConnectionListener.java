/*
 * Callback interface for a connection being made and being lost.
 */
package app.bluetooth;

public interface ConnectionListener {
    void onConnected();

    void onDisconnected();
}
