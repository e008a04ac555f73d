/*
 * Flow order request with product, trade type and per-device details.
 */
package com.ralranix.iot.dm.app.data.net.request

data class ReqOrderFlowByWXBean(
    val product_id: Int,
    val trade_type: String,
    val detail: List<OrderDetailData>
)
