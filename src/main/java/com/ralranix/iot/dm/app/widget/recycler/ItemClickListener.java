package com.ralranix.iot.dm.app.widget.recycler;

import android.view.View;

/**
 * Row gestures reported by CommonItemTouchListener; each method is a no-op by default.
 */
public interface ItemClickListener {
    /**
     * A single tap on a row; it also fires for the first tap of a double tap.
     */
    default void onItemClick(View view, int position) {
    }

    /**
     * Fired while the finger is still down, once the press lasts long enough.
     */
    default void onItemLongClick(View view, int position) {
    }

    default void onItemDoubleClick(View view, int position) {
    }

    /**
     * The first touch on a row, before it turns into a tap, long press or scroll.
     */
    default void onItemTouch(View view, int position) {
    }

    /**
     * CommonItemTouchListener sees rows only, so it never calls this.
     */
    default void onItemChildClick(View view, int position) {
    }
}
