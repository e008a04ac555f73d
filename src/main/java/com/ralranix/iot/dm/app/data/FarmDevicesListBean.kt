/*
 * Wraps a nullable, mutable list of FarmDevicesBean entries as devices.
 */
package com.ralranix.iot.dm.app.data

data class FarmDevicesListBean(val devices: MutableList<FarmDevicesBean>?)
