/*
 * Wraps a list of OrderDetailBase entries as its only field.
 */
package com.ralranix.iot.dm.app.data.net.request

data class OrderGoodsByVoucherBody(
    val detail: List<OrderDetailBase>
)
