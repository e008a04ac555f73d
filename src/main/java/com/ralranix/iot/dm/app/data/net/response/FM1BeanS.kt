package com.ralranix.iot.dm.app.data.net.response

/**
 * A基站 观测数据
 */
data class FM1BeanS(
    val count: Int,
    val humidity: HumidityBean,
    val pressure: PressureBean,
    val temperature: TemperatureBean,
    val illumination: IlluminationBean,
    //日照时数
    val sunshine: Double?
)
