/*
 * Holds a list row that shows a name and a code; it finds the tv_name and tv_code TextViews once,
 * when the holder is built, so binding can reuse them.
 */
package com.ralranix.iot.dm.app.login.countrys;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;

public class VH extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView codeView;

    public VH(View self) {
        super(self);
        nameView = (TextView) self.findViewById(R.id.tv_name);
        codeView = (TextView) self.findViewById(R.id.tv_code);
    }
}
