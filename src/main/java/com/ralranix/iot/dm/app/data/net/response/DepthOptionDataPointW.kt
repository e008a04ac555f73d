/*
 * Pairs a Long timeStamp with XSSOILData that may be null, so callers check first.
 */
package com.ralranix.iot.dm.app.data.net.response

data class DepthOptionDataPointW(
    val timeStamp: Long,
    val data: XSSOILData?
)
