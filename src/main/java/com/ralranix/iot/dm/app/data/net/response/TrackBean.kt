/*
 * Holds a track point whose five fields are typed Any, so callers must check the runtime type
 * before use; null is rejected.
 */
package com.ralranix.iot.dm.app.data.net.response

data class TrackBean(
    val longitude: Any,
    val latitude: Any,
    val altitude: Any,
    val speed: Any,
    val satellite_count: Any
)
