/*
 * Stand-in for the RecyclerViewPager library (com.lsjwzh:recyclerviewpager), which no registry
 * serves. A RecyclerView whose items are whole pages: a scroll or fling settles on one page, and
 * the listeners hear when the current page changes.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    private final List<OnPageChangedListener> pageListeners = new ArrayList<>();
    private int currentPosition = -1;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        pageListeners.add(listener);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        setCurrentPosition(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
        setCurrentPosition(position);
    }

    /** Once a scroll comes to rest, the page under the centre is the current one. */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            View centre = ViewUtils.getCenterXChild(this);
            if (centre != null) setCurrentPosition(getChildAdapterPosition(centre));
        }
    }

    private void setCurrentPosition(int position) {
        if (position == currentPosition || position < 0) return;
        int old = currentPosition;
        currentPosition = position;
        for (OnPageChangedListener l : new ArrayList<>(pageListeners)) l.OnPageChanged(old, position);
    }
}
