/*
 * Immutable value class describing one goods entry, with no methods.
 */
package com.ralranix.iot.dm.app.data.net.response

/**
 * Unlike GatewayBean, this class does not implement Serializable.
 */
data class GoodsData(
    val id: Int,
    val type: String,
    val title: String,
    val context: String,
    val money: Double,
    val value: Long,
    val status: Int,
    val time: Int,
    val unit: Int,
    val renewal: Boolean
)
