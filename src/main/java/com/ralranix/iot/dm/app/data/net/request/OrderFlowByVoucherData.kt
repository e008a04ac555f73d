/*
 * Holds an Int product_id and a String device_id together.
 */
package com.ralranix.iot.dm.app.data.net.request

data class OrderFlowByVoucherData(
    val product_id: Int,
    val device_id: String
)
