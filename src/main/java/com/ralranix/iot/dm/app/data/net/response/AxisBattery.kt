/*
 * One point pairing a Long x value with a Float y value.
 */
package com.ralranix.iot.dm.app.data.net.response

data class AxisBattery(
    val axis_x: Long,
    val axis_y: Float
)
