/*
 * Immutable record of an amount, product name and id, count, value and remark.
 */
package com.ralranix.iot.dm.app.data.net.response

data class CashData(
    val money: Double,
    val product_name: String,
    val product_id: String,
    val count: Int,
    val value: Long,
    val remark: String
)
