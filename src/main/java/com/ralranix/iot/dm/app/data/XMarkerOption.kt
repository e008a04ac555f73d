/*
 * Pairs a DeviceBean with icon ids; generated equals compares the array by identity.
 */
package com.ralranix.iot.dm.app.data

import com.ralranix.iot.dm.app.data.net.response.DeviceBean

data class XMarkerOption(val icons: IntArray, val device: DeviceBean)
