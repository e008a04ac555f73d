/*
 * Holds one sensor's fixed range plus warning thresholds that stay mutable and nullable.
 */
package com.ralranix.iot.dm.app.data

data class SensorWarnItem(
    val name: String,
    val key: String,
    val type: Int,
    val max: Double,
    val min: Double,
    var max_warn: Number?,
    var min_warn: Number?
)
