package com.ralranix.iot.dm.app.data.net.response

/**
 * Snake_case property names mirror the response keys, so renaming one breaks deserialization
 * unless a mapping annotation is added.
 */
data class TrackBeanS(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Double,
    val satellite_count: Int,
    val image: String
)
