/*
 * Stand-in for SmartRefreshLayout 1.1.x: how a header moves. The stand-in layout only translates
 * its header down with the content.
 */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
