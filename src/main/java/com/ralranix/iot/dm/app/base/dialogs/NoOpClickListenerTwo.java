package com.ralranix.iot.dm.app.base.dialogs;

import android.view.View;

/**
 * Empty Click Listener.
 * Intercept the click event
 */
public final class NoOpClickListenerTwo implements View.OnClickListener {


    /**
     * Shared stateless instance; setting it on a view makes the view consume taps without any
     * action.
     */
    public final static NoOpClickListenerTwo INSTANCE = new NoOpClickListenerTwo();

    @Override
    public final void onClick(View v) {
        // do nothing.
    }
}
