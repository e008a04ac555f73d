/*
 * Holds a sub-account's nickname, account and an integer rules value.
 */
package com.ralranix.iot.dm.app.data.net.response

data class SubAccountData(
    val nickname: String,
    val account: String,
    val rules: Int
)
