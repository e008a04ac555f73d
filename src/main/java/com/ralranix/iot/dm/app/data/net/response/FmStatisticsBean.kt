/*
 * Holds one statistic value with its time as a Long.
 */
package com.ralranix.iot.dm.app.data.net.response

data class FmStatisticsBean(
    val data: Double,
    //时间
    val date: Long
)
