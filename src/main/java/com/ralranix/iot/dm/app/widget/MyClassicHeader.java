package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import d.i.a.a.c.g_2;
import d.i.a.a.c.i_2;
import d.i.a.a.c.j_2;
import d.i.a.a.d.b_2;
import d.i.a.a.f.a_2;
import d.i.a.a.f.c_2;

import kotlin.jvm.internal.Intrinsics;

public final class MyClassicHeader extends LinearLayout implements g_2 {
    public ImageView arrowView;
    public c_2 progressDrawable;
    public ImageView progressView;

    @Override
    public void a(j_2 refreshLayout, b_2 oldState, b_2 newState) {
        Intrinsics.checkParameterIsNotNull(refreshLayout, "refreshLayout");
        Intrinsics.checkParameterIsNotNull(oldState, "oldState");
        Intrinsics.checkParameterIsNotNull(newState, "newState");
        switch (newState) {
            case None:
            case PullDownToRefresh:
                ImageView imageView = this.arrowView;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
                }
                imageView.setVisibility(0);
                imageView = this.progressView;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mProgressView");
                }
                // The spinner is hidden only here; refreshing states leave it to b() to show it.
                imageView.setVisibility(8);
                imageView = this.arrowView;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
                }
                imageView.animate().rotation(0.0f);
                return;
            case Refreshing:
            case RefreshReleased:
                imageView = this.arrowView;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
                }
                imageView.setVisibility(8);
                return;
            case ReleaseToRefresh:
                imageView = this.arrowView;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
                }
                imageView.animate().rotation(180.0f);
                return;
            // Rotates back to the pull orientation without changing visibility.
            case ReleaseToTwoLevel:
                imageView = this.arrowView;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
                }
                imageView.animate().rotation(0.0f);
                return;
            case Loading:
                imageView = this.arrowView;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
                }
                imageView.setVisibility(8);
                return;
            default:
                return;
        }
    }

    public MyClassicHeader getView() {
        return this;
    }

    public void i(float percent, int offset, int height) {
    }

    public void j(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
    }

    public boolean m() {
        return false;
    }

    /**
     * Cancels pending rotation animations and stops the spinner so nothing keeps running after the
     * header leaves the window.
     */
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // ViewPropertyAnimator via animate() exists only from API 14.
        if (Build.VERSION.SDK_INT >= 14) {
            ImageView imageView = this.arrowView;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
            }
            ImageView imageView2 = this.progressView;
            if (imageView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mProgressView");
            }
            imageView.animate().cancel();
            imageView2.animate().cancel();
        }
        c_2 drawable = this.progressDrawable;
        if (progressDrawable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressDrawable");
        }
        drawable.stop();
    }

    /**
     * Shows the spinner and starts its drawable only if it was hidden, so a repeat call does not
     * restart the animation.
     */
    public void b(j_2 refreshLayout, int headHeight, int extendHeight) {
        Intrinsics.checkParameterIsNotNull(refreshLayout, "refreshLayout");
        ImageView imageView = this.progressView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressView");
        }
        if (imageView.getVisibility() != 0) {
            imageView.setVisibility(0);
            imageView = this.progressView;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mProgressView");
            }
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }
    }

    public d.i.a.a.d.c_2 getSpinnerStyle() {
        return d.i.a.a.d.c_2.Translate;
    }

    /**
     * Stops the spinner whether or not the refresh succeeded; the returned 500 is handed back to
     * the caller and is the same for both outcomes.
     */
    public int l(j_2 refreshLayout, boolean success) {
        Intrinsics.checkParameterIsNotNull(refreshLayout, "refreshLayout");
        c_2 drawable = this.progressDrawable;
        if (progressDrawable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressDrawable");
        }
        if (drawable.isRunning()) {
            drawable = this.progressDrawable;
            if (progressDrawable == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mProgressDrawable");
            }
            drawable.stop();
        }
        return 500;
    }

    /**
     * Same start behaviour as b().
     */
    public void n(j_2 refreshLayout, int headHeight, int extendHeight) {
        Intrinsics.checkParameterIsNotNull(refreshLayout, "refreshLayout");
        b(refreshLayout, headHeight, extendHeight);
    }

    /**
     * Kernel and colours are ignored; the header keeps its own look.
     */
    public void g(i_2 kernel, int headHeight, int extendHeight) {
        Intrinsics.checkParameterIsNotNull(kernel, "kernel");
    }

    public void setPrimaryColors(int... colors) {
        Intrinsics.checkParameterIsNotNull(colors, "colors");
    }

    public MyClassicHeader(Context context) {
        this(checkContext(context), null);
    }

    public MyClassicHeader(Context context, AttributeSet attrs) {
        this(checkContext(context), attrs, 0);
    }

    public MyClassicHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(checkContext(context), attrs, defStyleAttr);
        // 17 is Gravity.CENTER, centring both icons in the row.
        setGravity(17);
        // Created before the views so the spinner image view can take the drawable at once.
        this.progressDrawable = new c_2();
        this.arrowView = new ImageView(context);
        this.progressView = new ImageView(context);
        ImageView imageView = this.progressView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressView");
        }
        c_2 drawable = this.progressDrawable;
        if (progressDrawable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressDrawable");
        }
        imageView.setImageDrawable(drawable);
        imageView = this.arrowView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
        }
        imageView.setImageDrawable(new a_2());
        imageView = this.progressView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressView");
        }
        // Spinner is added before the arrow, so it sits on the left; both are 20 by 20 after
        // conversion by b(), and the minimum height uses the same conversion on 60.
        addView(imageView, d.i.a.a.h.b_2.b(20.0f), d.i.a.a.h.b_2.b(20.0f));
        imageView = this.arrowView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
        }
        addView(imageView, d.i.a.a.h.b_2.b(20.0f), d.i.a.a.h.b_2.b(20.0f));
        setMinimumHeight(d.i.a.a.h.b_2.b(60.0f));
    }

    // Null check usable inside a this()/super() argument.
    private static Context checkContext(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return context;
    }
}
