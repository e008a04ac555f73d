/*
 * Wraps alarm; isAlarm is true only when alarm is positive, never zero or negative.
 */
package com.ralranix.iot.dm.app.data

data class DataStorageBean(
    val alarm: Int
) {
    val isAlarm: Boolean get() = (alarm > 0)
}
