/*
 * Callback interface that receives live-stream data payloads and stream errors.
 */
package com.ralranix.iot.dm.live;

public interface ILiveCallback {

    void onReceived(String data);

    void onLiveError();
}
