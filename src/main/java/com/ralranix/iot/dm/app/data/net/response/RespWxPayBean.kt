/*
 * Holds seven string fields of a payment-parameter response as an immutable data class with
 * value-based equality.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespWxPayBean(
    val appid: String,
    val partnerid: String,
    val prepayid: String,
    val packageVal: String,
    val noncestr: String,
    val timestamp: String,
    val sign: String
)
