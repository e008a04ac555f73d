package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.WindowManager;

import cn.jzvd.JZUtils;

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
     * With currentScreen 2 this skips the superclass start path and instead runs initTextureView() and addTextureView(), takes
     * transient audio focus on the music stream, and sets the keep-screen-on window flag
     * before onStatePreparing().
     */
    public void startVideo() {
        if (this.currentScreen == 2) {
            initTextureView();
            addTextureView();
            ((AudioManager) getApplicationContext().getSystemService("audio")).requestAudioFocus(Jzvd.onAudioFocusChangeListener, 3, 2);

            JZUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            onStatePreparing();
            return;
        }
        super.startVideo();
    }

    public void onAutoCompletion() {
        int i = this.currentScreen;
        // currentScreen 2 goes to onStateAutoComplete() instead of the inherited handling.
        if (i == 2) {
            onStateAutoComplete();
        } else {
            super.onAutoCompletion();
        }
    }
}
