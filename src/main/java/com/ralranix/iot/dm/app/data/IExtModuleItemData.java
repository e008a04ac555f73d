/*
 * Implementers report a type code such as ExtendKt.EXT_ITEM_DECORATION, which is 0.
 */
package com.ralranix.iot.dm.app.data;

/**
 * 扩展模块条目数据
 */
public abstract interface IExtModuleItemData {
    public abstract int getItemType();
}
