/*
 * Records a Long used amount for the span from begin to end.
 */
package com.ralranix.iot.dm.app.data

data class DeviceStorageUsedTimeBean(
    val begin: Long,
    val end: Long,
    val used: Long
)
