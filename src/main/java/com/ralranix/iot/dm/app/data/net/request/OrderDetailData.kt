/*
 * Request item naming a device and the product ordered for it.
 */
package com.ralranix.iot.dm.app.data.net.request

data class OrderDetailData(
    val device_id: String,
    val product_id: Int
)
