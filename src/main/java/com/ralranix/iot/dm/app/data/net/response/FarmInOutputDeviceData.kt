/*
 * One farm device record, with nullable sensor lists and untyped extra sensor maps.
 */
package com.ralranix.iot.dm.app.data.net.response

import androidx.annotation.Keep

/**
 * Keeps shrinking tools from renaming or stripping these fields.
 */
@Keep
data class FarmInOutputDeviceData(
        val id: String,
        val name: String,
        val type: Int,
        val model: Int,
        val ioflag: Int,
        val sensor_list: List<SensorListData>?,
        val ext_sensor: List<Map<String, Any>>?
)
