package com.ralranix.iot.dm.app.data.net.response

/**
 * Fields other than average, max and min are typed Any, so callers must check the runtime type
 * before using them as a number or timestamp.
 */
data class Day30Bean(
    val average: Double?,
    val count: Any,
    val max: Double?,
    val max_at: Any,
    val min: Double?,
    val min_at: Any,
    val sum: Any
)
