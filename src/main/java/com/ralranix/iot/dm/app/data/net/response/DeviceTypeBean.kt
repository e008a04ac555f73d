/*
 * Plain record of a device type: id, type and model codes, and name.
 */
package com.ralranix.iot.dm.app.data.net.response

data class DeviceTypeBean(
    val id:Int,
    val type:Int,
    val model:Int,
    val name:String
)
