package com.ralranix.iot.dm.app.data.net.response

/**
 * Non-nullable fields mean a response missing nickname, account or authorized cannot be
 * represented here.
 */
data class VerifySubAccountBean(
    val nickname: String,
    val account: String,
    val authorized: Boolean
)
