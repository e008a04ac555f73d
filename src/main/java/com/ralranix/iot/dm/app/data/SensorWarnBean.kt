package com.ralranix.iot.dm.app.data

/**
 * One alarm threshold per key; Number lets min and max hold integer or decimal limits.
 */
data class SensorWarnBean(
    //类型key   min、max 最小最大值（自定义上下限）
    val key: String, val min: Number, val max: Number
)
