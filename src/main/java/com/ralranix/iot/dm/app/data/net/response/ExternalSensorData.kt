/*
 * Only value, kept as a String, can change after construction.
 */
package com.ralranix.iot.dm.app.data.net.response

data class ExternalSensorData(
    val name: String,
    val type:Int,
    val index:Int,
    var value: String
)
