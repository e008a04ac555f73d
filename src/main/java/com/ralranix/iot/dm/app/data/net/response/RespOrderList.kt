/*
 * Carries a read-only page of OrderBean items with offset, num and total.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespOrderList(
    val offset: Int,
    val num: Int,
    val total: Int,
    val items: List<OrderBean>
)
