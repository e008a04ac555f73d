/*
 * Carries a product id, an integer count and a trade type string.
 */
package com.ralranix.iot.dm.app.data.net.request

data class ReqOrderVoucherBean(val product_id: Int, val count: Int, val trade_type: String)
