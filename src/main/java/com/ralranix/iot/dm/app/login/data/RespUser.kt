/*
 * Six immutable string fields, including session and tokens, with generated equality.
 */
package com.ralranix.iot.dm.app.login.data

data class RespUser(
    val account: String,
    val session: String,
    val master_account: String,
    val access_token: String,
    val account_token: String,
    val openid: String
)
