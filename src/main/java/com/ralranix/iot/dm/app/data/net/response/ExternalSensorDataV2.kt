/*
 * Same fields as ExternalSensorData plus a key; again only value is reassignable.
 */
package com.ralranix.iot.dm.app.data.net.response

data class ExternalSensorDataV2(
    val key:String,
    val index:Int,
    val name: String,
    val type:Int,
    var value: String
)
