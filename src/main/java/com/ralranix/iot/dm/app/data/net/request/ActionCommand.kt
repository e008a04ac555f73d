/*
 * Holds message fields; data-class equality compares the `to` array by reference, not by contents.
 */
package com.ralranix.iot.dm.app.data.net.request

data class ActionCommand(
    val version: String,
    val message_id: Int,
    val created_at: Long,
    val subject: String,
    val to: Array<ToBean>,
    val body: String
)
