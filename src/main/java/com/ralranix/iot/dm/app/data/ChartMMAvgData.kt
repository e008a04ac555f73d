/*
 * Holds the max, min and average values for one Long time point.
 */
package com.ralranix.iot.dm.app.data

data class ChartMMAvgData(
    val timePoint: Long,
    val max: Double,
    val min: Double,
    val avg: Double
)
