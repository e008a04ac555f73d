/*
 * Holds one condition entry as key, kind, condition text and a Double value.
 */
package com.ralranix.iot.dm.app.data.net.response

data class InputConditionData(
    val key: String,
    val kind: String,
    val condition: String,
    val value: Double
)
