package com.ralranix.iot.dm.app.data.net.response

/**
 * Every field is typed Any, so callers must check the runtime type before using a value as a
 * number or timestamp.
 */
data class Day30Bean(
    val average: Any,
    val count: Any,
    val max: Any,
    val max_at: Any,
    val min: Any,
    val min_at: Any,
    val sum: Any
)
