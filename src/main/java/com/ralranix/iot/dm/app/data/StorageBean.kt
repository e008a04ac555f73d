/*
 * Carries storage usage, expiry time and a nullable list of alarm devices.
 */
package com.ralranix.iot.dm.app.data

data class StorageBean(
    val total: Long,
    val used: Long,
    val expire_time: Long,
    val alarm_mark: Int,
    val alarm_devices: List<AlarmDeviceBean>?
)
