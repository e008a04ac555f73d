/*
 * Read-only record linking a device id and name to one sensor's key, type and name.
 */
package com.ralranix.iot.dm.app.data.net.request

data class ViewsManagerModuleItem(
    val device_id: String,
    val deviceName: String,
    val key: String,
    val sensor_key: String,
    val sensor_type: Int,
    val sensor_name: String,
)
