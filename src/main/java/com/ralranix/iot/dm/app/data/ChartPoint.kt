/*
 * Holds one Double value at a Long time point.
 */
package com.ralranix.iot.dm.app.data

data class ChartPoint(
    val timePoint: Long,
    val value: Double,
)
