/*
 * Pairs a device's identity with its used and total Long amounts.
 */
package com.ralranix.iot.dm.app.data

data class FlowItemBean(
    val device_id: String,
    val device_name: String,
    val type: Int,
    val model: Int,
    val used: Long,
    val total: Long,
    val can_recharge: Int,

    )
