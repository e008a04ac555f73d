/*
 * Pairs a Long timeStamp with data typed Any, so callers must check its runtime type.
 */
package com.ralranix.iot.dm.app.data.net.response

data class DepthOptionDataPoint2W(
    val timeStamp: Long,
    val data: Any
)
