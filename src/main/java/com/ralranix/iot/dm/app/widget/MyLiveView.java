/*
 * Texture view for the KSY media player that, on construction, adds an image-resource icon as a
 * child in its own bottom-right corner.
 */
package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ksyun.media.player.KSYTextureView;
import com.ralranix.iot.dm.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class MyLiveView extends KSYTextureView {
    
    public final void addLiveIcon(Context context) {
        // Wrap-content sizing lets the icon take the natural size of its mipmap image.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom-right corner
        layoutParams.gravity = 85;
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.mipmap.live_icon_deploy);
        // Each call adds another icon; the constructor calls this once.
        addView(imageView,layoutParams);
        TextView textView = new TextView(context);
        textView.setTextSize(14.0f);
    }

    public MyLiveView(Context context) {
        this(checkContext(context), null);
    }

    public MyLiveView(Context context, AttributeSet attrs) {
        this(checkContext(context), attrs, 0);
    }

    public MyLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(checkContext(context), attrs, defStyleAttr);
        // Uses the context argument directly, after it was null-checked on its way into super.
        addLiveIcon(context);

    }

    // Null check usable inside a this()/super() argument.
    private static Context checkContext(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return context;
    }


}
