package com.ralranix.iot.dm.app.base.dialogs;

import android.view.View;

/**
 * Empty Click Listener.
 * Intercept the click event
 */
public final class NoOpClickListenerOne implements View.OnClickListener {


    /**
     * Shared stateless instance; setting it on a view makes the view consume taps without any
     * action.
     */
    public final static NoOpClickListenerOne INSTANCE = new NoOpClickListenerOne();

    @Override
    public final void onClick(View v) {
        // do nothing.
    }
}
