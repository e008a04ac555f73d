/*
 * Immutable value pairing an account with its iot_session string.
 */
package com.ralranix.iot.dm.app.login.data

data class IotUser(
    val account: String,
    val iot_session: String
)
