/*
 * Row of one or two detail cells; right is null when unpaired.
 */
package com.ralranix.iot.dm.app.data

data class ExtModuleItemDetail(
    val index: Int,// 在模块里面的位置索引
    val left: ExtendModuleDetail,
    val right: ExtendModuleDetail?
) : IExtModuleItemData {
    /**
     * Type 3 sets it apart from title (1) and photo (2) rows.
     */
    override fun getItemType(): Int = 3
}
