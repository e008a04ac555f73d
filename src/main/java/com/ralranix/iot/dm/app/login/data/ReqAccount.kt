/*
 * Immutable account and password pair with generated equality and copy.
 */
package com.ralranix.iot.dm.app.login.data

data class ReqAccount(
    val account: String,
    val password: String
)
