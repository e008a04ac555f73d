/*
 * Holds a heading row with an optional title. It reports item type 0, unlike the data rows' 1.
 */
package com.ralranix.iot.dm.app.data

data class AlarmItemTitle(
    val title: String?
) : IAlarmItem {
    override fun getItemType(): Int {
        return 0
    }
}
