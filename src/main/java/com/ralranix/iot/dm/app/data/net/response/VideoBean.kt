package com.ralranix.iot.dm.app.data.net.response

/**
 * Dimensions are kept separately for image and video, so each can be laid out at its own aspect
 * ratio.
 */
data class VideoBean(
    val image: String,
    val image_height: Int,
    val image_width: Int,
    val video: String,
    val video_height: Int,
    val video_width: Int
)
