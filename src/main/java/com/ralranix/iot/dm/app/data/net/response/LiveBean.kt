/*
 * Immutable holder for a numeric code, a status string and a url.
 */
package com.ralranix.iot.dm.app.data.net.response

data class LiveBean(
    val code: Int,
    val status: String,
    val url: String
)
