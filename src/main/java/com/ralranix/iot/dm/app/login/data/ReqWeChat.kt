/*
 * Holds code and state fixed; account_token stays reassignable after construction.
 */
package com.ralranix.iot.dm.app.login.data

data class ReqWeChat(
    val code: String,
    val state: String,
    var account_token: String
)
