package com.ralranix.iot.dm.app.data.net.response

/**
 * unread_total and each unread are mutable, so callers can adjust counts locally without copying
 * the bean.
 */
data class UnReadMessageBean(
    var unread_total: Int,
    val items: List<ItemsBean>
) {
    data class ItemsBean(
        val type: String,
        var unread: Int
    )
}
