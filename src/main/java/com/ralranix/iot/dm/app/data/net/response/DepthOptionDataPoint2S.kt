/*
 * Pairs a Long timeStamp with a single DepthBeanS value that is never null.
 */
package com.ralranix.iot.dm.app.data.net.response

data class DepthOptionDataPoint2S(
    val timeStamp: Long,
    val data: DepthBeanS
)
