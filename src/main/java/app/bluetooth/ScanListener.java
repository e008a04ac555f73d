/*
 * Callback interface with one notice that a scan has finished.
 */
package app.bluetooth;

public interface ScanListener {
    void onScanFinished();
}
