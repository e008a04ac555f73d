/*
 * Stand-in for SmartRefreshLayout 1.1.x: a child of SmartRefreshLayout shown above the content
 * while it is pulled down and while it refreshes. Only the calls the stand-in layout makes.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {

    /** Once the header is measured, and again when its height changes. */
    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    /** Each time the header moves: offset is how far it shows, percent is offset / height. */
    void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight);

    /** The user let go past the height (or autoRefresh ran): a refresh follows. */
    void onReleased(RefreshLayout layout, int height, int extendHeight);

    /** The refresh has started: show that it runs. */
    void onStartAnimator(RefreshLayout layout, int height, int extendHeight);

    /** The refresh is over; returns how many ms to keep the header shown before it closes. */
    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
