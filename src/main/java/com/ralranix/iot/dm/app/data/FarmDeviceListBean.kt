/*
 * Wraps a non-null list of FarmDeviceBean records as devices.
 */
package com.ralranix.iot.dm.app.data

data class FarmDeviceListBean(val devices: List<FarmDeviceBean>)
