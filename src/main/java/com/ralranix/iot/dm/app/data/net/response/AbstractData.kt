/*
 * Generic holder of a timestamp, type string and nullable payload, covariant in T.
 */
package com.ralranix.iot.dm.app.data.net.response

data class AbstractData<out T>(
    val created_at: Long,
    val type: String,
    val data: T?
)
