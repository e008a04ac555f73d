/*
 * Immutable value pairing a number with a verification_code string.
 */
package com.ralranix.iot.dm.app.login.data

data class ReqPhone(
    val number: String,
    val verification_code: String
)
