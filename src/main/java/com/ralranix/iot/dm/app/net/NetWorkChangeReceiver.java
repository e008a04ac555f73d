/*
 * Receives broadcasts but ignores each one, because onReceive has an empty body.
 */
package com.ralranix.iot.dm.app.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NetWorkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
