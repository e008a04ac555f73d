/*
 * Wraps a list of Detail messages alongside num, offset and total counts.
 */
package com.ralranix.iot.dm.app.data.net.response

data class MessageListBean(
    val num: Int,
    val offset: Int,
    val total: Int,
    val items: List<Detail>
) {
    /**
     * Only handle_flag is var, so it alone can change after construction.
     */
    data class Detail(
        val message_id: Int,
        val device_id: String,
        val create_at: Long,
        val device_type: Int,
        val device_model: Int,
        val message_type: String,
        val title: String,
        val body: String,
        var handle_flag: Int,
        val read_flag: Int
    )
}
