/*
 * Holds one alarm entry: its key, min and max, an optional unit and editable warning bounds. It
 * reports item type 1.
 */
package com.ralranix.iot.dm.app.data

data class AlarmItemData(
    val name: String,
    val type: Int,
    val key: String,
    val min: Number,
    val max: Number,
    val unit: String?,
    var warnMin: Number?,
    var warnMax: Number?
) : IAlarmItem {
    override fun getItemType(): Int {
        return 1
    }
}
