/*
 * Pairs a count with a typed bean for each measurement; only sunshine is typed Any, so it needs
 * runtime type checks.
 */
package com.ralranix.iot.dm.app.data.net.response

data class XSWSTABeanS(
    val count: Int,
    val humidity: HumidityBean,
    val pressure: PressureBean,
    val temperature: TemperatureBean,
    val illumination: IlluminationBean,
    val rainfall: RainfallBean,
    val wind_speed: WindSpeedBean,
    val sunshine: Any
)
