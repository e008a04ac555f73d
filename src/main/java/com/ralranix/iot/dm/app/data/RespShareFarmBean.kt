/*
 * Groups one farm's id, type and name with its DeviceBean list.
 */
package com.ralranix.iot.dm.app.data

import com.ralranix.iot.dm.app.data.net.response.DeviceBean

data class RespShareFarmBean(val farm_id: Int, val farm_type: Int, val farm_name: String, val devices: List<DeviceBean>)
