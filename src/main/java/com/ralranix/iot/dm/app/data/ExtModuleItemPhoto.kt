/*
 * Photo row in the module list, item type 2, with nullable url.
 */
package com.ralranix.iot.dm.app.data

data class ExtModuleItemPhoto(val url: String?) : IExtModuleItemData {
    override fun getItemType(): Int = 2
}
