/*
 * Holds a list row whose whole item view is one TextView, exposed as text.
 */
package com.ralranix.iot.dm.app.login.countrys;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class LetterHolder extends RecyclerView.ViewHolder {
    public final TextView text;

    public LetterHolder(View self) {
        super(self);
        // An item view that is not a TextView makes this cast throw.
        this.text = (TextView) self;
    }
}
