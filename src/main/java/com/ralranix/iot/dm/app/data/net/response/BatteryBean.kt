/*
 * Wraps a read-only list of AxisBattery points under a single property.
 */
package com.ralranix.iot.dm.app.data.net.response

data class BatteryBean(
    val axisBattery: List<AxisBattery>
)
