/*
 * Serializable position value.
 */
package com.ralranix.iot.dm.app.data.net.response

import java.io.Serializable

/**
 * Only latitude and longitude are var, so only they can change after construction.
 */
data class LocationBean(
    val altitude: Int,
    var latitude: Double,
    var longitude: Double,
    val precision: Int
):Serializable
