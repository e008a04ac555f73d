package com.ralranix.iot.dm.app.data.net.response

/**
 * A基站 预测数据
 */
data class FM1BeanW(

    val temperature: Double?,
    val humidity: Double?,
    val illumination: Double?,
    val pressure: Any
)
