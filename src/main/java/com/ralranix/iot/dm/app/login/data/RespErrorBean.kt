/*
 * Immutable value carrying a message string and integer status_code.
 */
package com.ralranix.iot.dm.app.login.data

data class RespErrorBean(
    val message: String,
    val status_code: Int
)
