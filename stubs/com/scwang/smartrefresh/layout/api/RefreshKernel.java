/*
 * Stand-in for SmartRefreshLayout 1.1.x: the handle a header gets in onInitialized to drive the
 * layout. The app's header ignores it, so it has no members here.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
