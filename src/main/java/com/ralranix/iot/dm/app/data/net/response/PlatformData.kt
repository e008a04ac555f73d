/*
 * Holds one account's read and write permission flags for a platform.
 */
package com.ralranix.iot.dm.app.data.net.response

data class PlatformData(
    val account: String,
    val read: Boolean,
    val write: Boolean
)
