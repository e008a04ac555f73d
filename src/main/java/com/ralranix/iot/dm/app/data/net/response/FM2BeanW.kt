package com.ralranix.iot.dm.app.data.net.response

/**
 * B基站 预测数据
 */
data class FM2BeanW(
    val rainfall: Any,
    val rainfall_now: Any,
    val soil_temperature: Any,
    val soil_moisture: Any,
    val wind_direction: Any,
    val wind_speed: Any
)
