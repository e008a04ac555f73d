/*
 * Holds an integer errcode plus lat, lon, radius and address, all strings.
 */
package com.ralranix.iot.dm.app.data.net.request

data class RespStationLocation(val errcode: Int, val lat: String, val lon: String, val radius: String, val address: String)
