/*
 * Holds one recorded track point, with flag as its only mutable field.
 */
package com.ralranix.iot.dm.app.data

import com.amap.api.maps.model.LatLng

data class TrackData(
    val createAt: Long,
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Double,
    val satelliteCount: Int,
    val url: String,
    var flag: Int,
    val latLng: LatLng
)
