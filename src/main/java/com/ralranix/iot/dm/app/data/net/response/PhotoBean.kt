/*
 * Describes an image string together with its integer width and height.
 */
package com.ralranix.iot.dm.app.data.net.response

data class PhotoBean(
    val image: String,
    val width: Int,
    val height: Int
)
