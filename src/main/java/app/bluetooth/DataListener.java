/*
 * Callback interface that receives incoming data as a single String.
 */
package app.bluetooth;

public interface DataListener {
    void onDataReceived(String data);
}
