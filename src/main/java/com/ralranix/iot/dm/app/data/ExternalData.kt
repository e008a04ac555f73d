/*
 * Wraps a required list of ExternalSensorBeanV2 entries under ext_sensor.
 */
package com.ralranix.iot.dm.app.data

import com.ralranix.iot.dm.app.data.net.response.ExternalSensorBeanV2

data class ExternalData(
    val ext_sensor: List<ExternalSensorBeanV2>
)
