/*
 * Draws a pull-to-refresh header for the SmartRefresh layout as a centred row holding a spinner
 * and an arrow. The layout reports state changes to onStateChanged, which shows, hides and rotates
 * the arrow and hides the spinner when idle or pulling. onReleased and onStartAnimator reveal the
 * spinner and start its drawable, and onFinish stops it. The three fields are created in the
 * constructor and read by the state and animation callbacks. Each read passes through a null check
 * that throws the Kotlin uninitialized-property exception. The drag, move, initialization and
 * colour callbacks take no action.
 */
package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.ArrowDrawable;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

import kotlin.jvm.internal.Intrinsics;

public final class MyClassicHeader extends LinearLayout implements RefreshHeader {
    /**
     * Arrow icon; shown while pulling and rotated to show whether a release would refresh.
     */
    public ImageView arrowView;
    /**
     * Spinner drawable shown inside progressView; onFinish and onDetachedFromWindow stop it.
     */
    public ProgressDrawable progressDrawable;
    public ImageView progressView;

    /**
     * Arrow rotation animates from whatever angle it holds. For example, pulling far enough gives
     * ReleaseToRefresh and turns it to 180. Letting go gives RefreshReleased and hides the arrow.
     * Returning to None shows the arrow again, turns it back to 0 and hides the spinner.
     */
    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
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
                imageView.setVisibility(View.VISIBLE);
                imageView = this.progressView;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mProgressView");
                }
                // The spinner is hidden only here; refreshing states leave it to onStartAnimator() to show it.
                imageView.setVisibility(View.GONE);
                imageView = this.arrowView;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
                }
                imageView.animate().rotation(0.0f);
                return;
            // The arrow is hidden without resetting its rotation, so the rotation returns to 0
            // only in None, PullDownToRefresh or ReleaseToTwoLevel.
            case Refreshing:
            case RefreshReleased:
                imageView = this.arrowView;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
                }
                imageView.setVisibility(View.GONE);
                return;
            case ReleaseToRefresh:
                imageView = this.arrowView;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
                }
                imageView.animate().rotation(180.0f);
                return;
            case ReleaseToTwoLevel:
                imageView = this.arrowView;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
                }
                imageView.animate().rotation(0.0f);
                return;
            // Loading hides the arrow the same way as the refreshing states.
            case Loading:
                imageView = this.arrowView;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
                }
                imageView.setVisibility(View.GONE);
                return;
            // Any other state leaves both icons unchanged.
            default:
                return;
        }
    }

    public MyClassicHeader getView() {
        return this;
    }

    public void onHorizontalDrag(float percent, int offset, int height) {
    }

    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
    }

    /**
     * The header reports no horizontal-drag support, which matches the empty onHorizontalDrag.
     */
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending arrow and spinner animations are cancelled only on API 14 and later; the
        // drawable is stopped on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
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
        ProgressDrawable drawable = this.progressDrawable;
        if (progressDrawable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressDrawable");
        }
        drawable.stop();
    }

    public void onStartAnimator(RefreshLayout refreshLayout, int headHeight, int extendHeight) {
        Intrinsics.checkParameterIsNotNull(refreshLayout, "refreshLayout");
        ImageView imageView = this.progressView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressView");
        }
        // The visibility check makes repeated calls harmless. onReleased delegates here, and only
        // the first call in a refresh cycle shows the view and starts the drawable. The view then
        // stays VISIBLE until onStateChanged hides it again on None or PullDownToRefresh.
        if (imageView.getVisibility() != View.VISIBLE) {
            imageView.setVisibility(View.VISIBLE);
            imageView = this.progressView;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mProgressView");
            }
            Drawable drawable = imageView.getDrawable();
            // Starts the spinner only if the shown drawable implements Animatable.
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }
    }

    public com.scwang.smartrefresh.layout.constant.SpinnerStyle getSpinnerStyle() {
        return com.scwang.smartrefresh.layout.constant.SpinnerStyle.Translate;
    }

    /**
     * Stops the spinner whether the refresh succeeded or failed, since the success flag is not
     * read. The returned 500 goes back to the refresh layout as its delay in milliseconds before
     * the header closes.
     */
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        Intrinsics.checkParameterIsNotNull(refreshLayout, "refreshLayout");
        ProgressDrawable drawable = this.progressDrawable;
        if (progressDrawable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressDrawable");
        }
        // Stopping only a running drawable skips the stop call when the spinner never started.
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
     * Same start behaviour as onStartAnimator().
     */
    public void onReleased(RefreshLayout refreshLayout, int headHeight, int extendHeight) {
        Intrinsics.checkParameterIsNotNull(refreshLayout, "refreshLayout");
        onStartAnimator(refreshLayout, headHeight, extendHeight);
    }

    /**
     * Kernel and heights are only null-checked; the header keeps no reference to the kernel.
     */
    public void onInitialized(RefreshKernel kernel, int headHeight, int extendHeight) {
        Intrinsics.checkParameterIsNotNull(kernel, "kernel");
    }

    /**
     * The colour array is only null-checked, so themed colours do not change the icons.
     */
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
        // Centres both icons in the row.
        setGravity(Gravity.CENTER);
        // All three fields are assigned here before any callback can read them, so the later
        // uninitialized-property checks do not fire while the fields keep these values.
        this.progressDrawable = new ProgressDrawable();
        this.arrowView = new ImageView(context);
        this.progressView = new ImageView(context);
        ImageView imageView = this.progressView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressView");
        }
        ProgressDrawable drawable = this.progressDrawable;
        if (progressDrawable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressDrawable");
        }
        // The spinner view shows the same progressDrawable instance held in the field, so stopping
        // the field stops what the view draws.
        imageView.setImageDrawable(drawable);
        imageView = this.arrowView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
        }
        imageView.setImageDrawable(new ArrowDrawable());
        imageView = this.progressView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressView");
        }
        // Spinner is added before the arrow, so it sits on the left; both are 20 by 20 after
        // conversion by dp2px(), and the minimum height uses the same conversion on 60.
        addView(imageView, com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(20.0f), com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(20.0f));
        imageView = this.arrowView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mArrowView");
        }
        addView(imageView, com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(20.0f), com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(20.0f));
        setMinimumHeight(com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(60.0f));
    }

    // Null check usable inside a this()/super() argument.
    private static Context checkContext(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return context;
    }
}
