package com.ralranix.iot.dm.app.data.net.response

/**
 *
 * des:通知
 */
data class RespNotify(
    val offset: Int,
    val num: Int,
    val total: Int,
    val items: MutableList<Notice>
)
