/*
 * Only device_index can change after construction; the other five fields stay fixed.
 */
package com.ralranix.iot.dm.app.data.net.request

data class ViewDeviceBean(val device_id: String, var device_index: Int, val key: String, val sensor_key: String, val sensor_type: Int, val sensor_name: String)
