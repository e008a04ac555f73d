/*
 * One range of Long begin and end values; nothing enforces begin not exceeding end.
 */
package com.ralranix.iot.dm.app.data

data class DeviceDataDeleteBodyItem(
    val begin: Long,
    val end: Long
)
