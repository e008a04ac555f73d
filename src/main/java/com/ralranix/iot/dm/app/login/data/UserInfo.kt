package com.ralranix.iot.dm.app.login.data

/**
 * Immutable value pairing an account with an integer owner_count.
 */
data class UserInfo(
    val account: String,
    val owner_count: Int
)
