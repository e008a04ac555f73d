package com.ralranix.iot.dm.app.data.net.response

/**
 * Every field is typed Any, so callers must check the runtime type before using a reading.
 */
data class XSWSTABeanW(
    val temperature: Any, //温度
    val humidity: Any, //湿度
    val illumination: Any, //照度
    val pressure: Any, //气压
    val rainfall: Any, //降雨
    val rainfall_now: Any, //现在降雨
    val wind_direction: Any, //风向
    val wind_speed: Any, //风速
)
