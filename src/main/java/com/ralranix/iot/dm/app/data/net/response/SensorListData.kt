/*
 * Holds one sensor entry's kind, key, numeric type and integer max and min bounds.
 */
package com.ralranix.iot.dm.app.data.net.response

data class SensorListData(
    val kind: String,
    val key: String,
    val type: Int,
    val max_value: Int,
    val min_value: Int
)
