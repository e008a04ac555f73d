/*
 * Item-type codes 0 to 3; ExtModuleItemDecoration.getItemType returns the decoration code, 0.
 */
package com.ralranix.iot.dm.app.data;

public final class ExtendKt {
    public static final int EXT_ITEM_CONTENT = 3;
    public static final int EXT_ITEM_DECORATION = 0;
    public static final int EXT_ITEM_PHOTO = 2;
    public static final int EXT_ITEM_TITLE = 1;
}
