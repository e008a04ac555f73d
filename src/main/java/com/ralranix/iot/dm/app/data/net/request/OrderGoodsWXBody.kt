/*
 * Combines product_id and trade_type with a list of OrderDetailBase entries.
 */
package com.ralranix.iot.dm.app.data.net.request

data class OrderGoodsWXBody(
    val product_id:Int,
    val trade_type: String,
    val detail: List<OrderDetailBase>
)
