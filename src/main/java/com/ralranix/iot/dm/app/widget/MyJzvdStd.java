package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

import c.b.r;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

public class MyJzvdStd extends JzvdStd {
    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In state 2 this skips the superclass start path and instead runs l() and a(), takes
     * transient audio focus on the music stream, and sets the keep-screen-on window flag (128)
     * before C().
     */
    public void R() {
        if (this.c_4 == 2) {
            l();
            a();
            ((AudioManager) getApplicationContext().getSystemService("audio")).requestAudioFocus(Jzvd.P, 3, 2);

            r.f(getContext()).getWindow().addFlags(128);
            C();
            return;
        }
        super.R();
    }

    public void o() {
        int i = this.c_4;
        // State 2 goes to w() instead of the inherited handling.
        if (i == 2) {
            w();
        } else {
            super.o();
        }
    }
}
