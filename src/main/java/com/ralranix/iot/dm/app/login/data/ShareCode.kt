/*
 * Wraps a single auth_code string in an immutable data class.
 */
package com.ralranix.iot.dm.app.login.data

data class ShareCode(
    val auth_code: String
)
