/*
 * Runnable posted by the base step fragment to re-enable a view after a delay, ending the tap lock
 * on btn_Right.
 */
package com.ralranix.iot.dm.app.device.ext;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

final class ReEnableRunnable implements Runnable {
    private final View view;


    public void run() {
        View it = this.view;
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        it.setEnabled(true);
    }

    ReEnableRunnable(View view) {
        this.view = view;
    }
}
