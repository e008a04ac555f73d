/*
 * Immutable value holding a nickname and a headimgurl string.
 */
package com.ralranix.iot.dm.app.login.data

data class RespWXUser(
    val nickname: String,
    val headimgurl: String
)
