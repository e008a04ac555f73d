/*
 * Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout), which no registry serves
 * (Central has only 2.x, under another package). The layout as the listeners and the header see it;
 * the app only passes it around, so it has no members here.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
