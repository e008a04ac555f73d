package com.ralranix.iot.dm.app.data.net.response

// 云存储价格数据模型
data class DiskData(
    val account: String,
    val product_name: String,
    val product_id: String,
    val money: Double,
    val value: Long,
    val time: Int,
    val unit: Int
)
