package com.ralranix.iot.dm.app.data.net.response

/**
 * B基站 观测数据
 */
data class FM2BeanS(
    val count: Int,
    val rainfall: RainfallBean,
    val soil_temperature: TemperatureBean,
    val soil_moisture: WaterContentBean,
    val wind_speed: WindSpeedBean
)
