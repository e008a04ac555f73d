/*
 * Title row with an icon resource id and nullable text, item type 1.
 */
package com.ralranix.iot.dm.app.data

data class ExtModuleItemTitle(val iconResId : Int, val title: String?) : IExtModuleItemData {
    override fun getItemType(): Int = 1
}
