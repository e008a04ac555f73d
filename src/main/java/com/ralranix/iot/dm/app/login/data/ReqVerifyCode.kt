/*
 * Immutable value holding a number and a flag named international.
 */
package com.ralranix.iot.dm.app.login.data

data class ReqVerifyCode(
    val number: String,
    val international: Boolean
)
