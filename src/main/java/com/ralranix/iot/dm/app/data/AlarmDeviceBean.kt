/*
 * Holds the id and display name of one device.
 */
package com.ralranix.iot.dm.app.data

data class AlarmDeviceBean(
    val id: String,
    val name: String
)
