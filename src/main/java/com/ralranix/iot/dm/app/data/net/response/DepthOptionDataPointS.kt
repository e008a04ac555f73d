/*
 * Pairs a Long timeStamp with a non-null DepthBean holding three DepthBeanS fields.
 */
package com.ralranix.iot.dm.app.data.net.response

data class DepthOptionDataPointS(
    val timeStamp: Long,
    val data: DepthBean
)
