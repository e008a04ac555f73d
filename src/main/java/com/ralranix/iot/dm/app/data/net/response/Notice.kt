/*
 * Holds one notice: id, creation time, numeric type, subject and body.
 */
package com.ralranix.iot.dm.app.data.net.response

data class Notice(
    val message_id: Int,
    val create_at: Long,
    val message_type: Int,
    val subject: String,
    val body: String
)
