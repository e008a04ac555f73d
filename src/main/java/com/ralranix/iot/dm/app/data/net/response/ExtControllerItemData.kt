/*
 * Only value is reassignable; typed as Number, it accepts integer or floating-point values alike.
 */
package com.ralranix.iot.dm.app.data.net.response

data class ExtControllerItemData(
    val type: Int,
    val key: String,
    val name: String,
    val max: Int,
    val min: Int,
    val format: Int,
    val unit: String?,
    val enable: Boolean,
    var value: Number,
)
