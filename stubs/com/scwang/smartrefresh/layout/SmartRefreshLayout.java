/*
 * Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout), which no registry serves
 * (Central has only 2.x, under another package). Holds one content view and, optionally, a
 * RefreshHeader child that sits above it. Pulling the content down while it is at its top past
 * the header's height (60dp without a header) and letting go starts a refresh; pulling it up at
 * its bottom past 60dp starts a load of more rows, if a load-more listener is set and there is
 * more. The header (or the gap under the content, with a spinner) stays shown until finished.
 */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int ANIMATION_MS = 250;
    private static final float DRAG_RATE = 0.5f; // the content moves half as far as the finger
    private static final float MAX_DRAG = 2.5f;  // times the header's (or footer's) height

    /**
     * The kernel handed to the header in onInitialized has no methods in this stub, whereas the
     * library's RefreshKernel lets a header move the spinner and change the layout's state.
     */
    private final RefreshKernel kernel = new RefreshKernel() {};
    private final ProgressDrawable loadingDrawable = new ProgressDrawable();
    private final int touchSlop;
    private final int footerHeight = DensityUtil.dp2px(60);
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    private boolean noMoreData, finishing, dragging, pullingUp;
    private float downY;
    private int spinner; // how far the content is moved down; below 0 it is moved up
    private int initializedHeight = -1;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingDrawable.setCallback(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Pulling up starts a load only once this is set. */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** While true, pulling up does nothing. A finished refresh sets it back to false. */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    /** Opens the header and starts a refresh now, unless a refresh or a load is under way. */
    public void autoRefresh() {
        if (state != RefreshState.None || dragging) return;
        setState(RefreshState.PullDownToRefresh);
        setState(RefreshState.ReleaseToRefresh);
        startRefresh();
    }

    /**
     * In this stub it returns nothing and closes at once; the library's finishRefresh returns the
     * layout for chaining and waits until the header has been open for a short minimum time.
     */
    public void finishRefresh() {
        finishRefresh(true);
    }

    /** Ends the refresh: the header shows it for the time its onFinish asks, then closes. */
    public void finishRefresh(boolean success) {
        if (state != RefreshState.Refreshing || finishing) return;
        finishing = true;
        noMoreData = false;
        RefreshHeader header = header();
        int delay = header != null ? header.onFinish(this, success) : 0;
        postDelayed(() -> animateTo(0, () -> {
            finishing = false;
            setState(RefreshState.None);
        }), delay);
    }

    public void finishLoadMore() {
        if (state != RefreshState.Loading) return;
        loadingDrawable.stop();
        setState(RefreshState.None);
        animateTo(0, null);
    }

    public void finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        finishLoadMore();
    }

    private void startRefresh() {
        RefreshHeader header = header();
        int height = headerHeight();
        setState(RefreshState.RefreshReleased);
        if (header != null) header.onReleased(this, height, extendHeight());
        setState(RefreshState.Refreshing);
        if (header != null) header.onStartAnimator(this, height, extendHeight());
        animateTo(height, null);
        // With no refresh listener, this stub finishes the refresh at once, whereas the library
        // finishes it after three seconds.
        if (refreshListener != null) refreshListener.onRefresh(this);
        else finishRefresh();
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        loadingDrawable.start();
        animateTo(-footerHeight, null);
        loadMoreListener.onLoadMore(this);
    }

    private void setState(RefreshState newState) {
        if (newState == state) return;
        RefreshState old = state;
        state = newState;
        RefreshHeader header = header();
        if (header != null) header.onStateChanged(this, old, newState);
    }

    // ---- children

    private View headerView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RefreshHeader) return getChildAt(i);
        }
        return null;
    }

    private RefreshHeader header() {
        return (RefreshHeader) headerView();
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof RefreshHeader)) return getChildAt(i);
        }
        return null;
    }

    /** How far the header opens, and how far it must be pulled to refresh. */
    private int headerHeight() {
        View header = headerView();
        // Without a header child, this stub opens an empty 60dp gap, whereas the library adds a
        // default header of its own.
        return header != null && header.getMeasuredHeight() > 0 ? header.getMeasuredHeight() : footerHeight;
    }

    private int extendHeight() {
        return (int) ((MAX_DRAG - 1) * headerHeight());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                measureChildWithMargins(child, widthSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            } else {
                measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightSpec));
        View header = headerView();
        if (header != null && header.getMeasuredHeight() != initializedHeight) {
            initializedHeight = header.getMeasuredHeight();
            header().onInitialized(kernel, initializedHeight, extendHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int x = getPaddingLeft() + lp.leftMargin;
            int y = child instanceof RefreshHeader ? getPaddingTop() - child.getMeasuredHeight() : getPaddingTop() + lp.topMargin;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
        // A refresh started before the header was measured opens it now.
        if (state == RefreshState.Refreshing && !finishing && !animating() && spinner != headerHeight()) {
            moveSpinner(headerHeight(), false);
        } else {
            translate();
        }
    }

    // ---- moving

    private void moveSpinner(int value, boolean isDragging) {
        spinner = value;
        translate();
        RefreshHeader header = header();
        if (header != null && value >= 0) {
            header.onMoving(isDragging, value / (float) headerHeight(), value, headerHeight(), extendHeight());
        }
        invalidate();
    }

    private void translate() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(child instanceof RefreshHeader ? Math.max(0, spinner) : spinner);
        }
    }

    private boolean animating() {
        return animator != null && animator.isStarted();
    }

    private void animateTo(int target, Runnable then) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(spinner, target).setDuration(ANIMATION_MS);
        animator.addUpdateListener(a -> moveSpinner((int) a.getAnimatedValue(), false));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (!cancelled && then != null) then.run();
            }
        });
        animator.start();
    }

    // ---- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return onDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onDrag(event);
        return true;
    }

    /** Follows a vertical drag that the content can't scroll; true while it moves the content. */
    private boolean onDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!dragging) {
                    if (state != RefreshState.None || animating()) return false;
                    if (dy > touchSlop && !canScroll(content(), -1)) {
                        pullingUp = false;
                        downY += touchSlop;
                    } else if (dy < -touchSlop && loadMoreListener != null && !noMoreData && !canScroll(content(), 1)) {
                        pullingUp = true;
                        downY -= touchSlop;
                    } else {
                        return false;
                    }
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                drag(event.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                release();
                return true;
            default:
                return dragging;
        }
    }

    private void drag(float dy) {
        int max = (int) (MAX_DRAG * (pullingUp ? footerHeight : headerHeight()));
        int value = (int) (dy * DRAG_RATE);
        if (pullingUp) {
            moveSpinner(Math.max(-max, Math.min(0, value)), true);
        } else {
            moveSpinner(Math.min(max, Math.max(0, value)), true);
            if (state == RefreshState.None) setState(RefreshState.PullDownToRefresh);
            setState(spinner >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        }
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (pullingUp && spinner <= -footerHeight) {
            startLoadMore();
        } else {
            setState(RefreshState.None);
            animateTo(0, null);
        }
    }

    /** Whether the view, or one inside it, can still scroll that way (-1 up, 1 down). */
    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != VISIBLE) return false;
        if (view.canScrollVertically(direction)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) return true;
            }
        }
        return false;
    }

    // ---- the spinner in the gap under the content while it is pulled up or loading

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The library shows a footer view here, a default one when none is set; this stub only
        // draws its spinner in the gap.
        if (spinner < 0) {
            int half = DensityUtil.dp2px(10), x = getWidth() / 2, y = getHeight() + spinner / 2;
            loadingDrawable.setBounds(x - half, y - half, x + half, y + half);
            loadingDrawable.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == loadingDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (state == RefreshState.Loading) loadingDrawable.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        loadingDrawable.stop();
        super.onDetachedFromWindow();
    }

    // ---- layout params: children may have margins

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams params) {
        return new MarginLayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams params) {
        return params instanceof MarginLayoutParams;
    }
}
