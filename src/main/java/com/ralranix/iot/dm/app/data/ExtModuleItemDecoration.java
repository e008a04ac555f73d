/*
 * Item-data implementation whose getItemType always returns 0, the value of EXT_ITEM_DECORATION.
 */
package com.ralranix.iot.dm.app.data;

public final class ExtModuleItemDecoration implements IExtModuleItemData {
    @Override
    public int getItemType() {
        return 0;
    }
}
