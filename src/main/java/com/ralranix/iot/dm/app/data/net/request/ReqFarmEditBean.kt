/*
 * Holds action and device_id strings as one immutable value.
 */
package com.ralranix.iot.dm.app.data.net.request

data class ReqFarmEditBean(
    val action: String,
    val device_id: String
)
