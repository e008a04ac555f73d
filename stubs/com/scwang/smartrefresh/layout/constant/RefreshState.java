/*
 * Stand-in for SmartRefreshLayout 1.1.x: the layout's states, as told to its header. Only the
 * values the app's header switches on; the stand-in never enters ReleaseToTwoLevel.
 */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    ReleaseToTwoLevel,
    RefreshReleased,
    Refreshing,
    Loading
}
