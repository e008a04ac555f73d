/*
 * Describes a device input: Long bounds, a mutable mode, and ConditionBean results.
 */
package com.ralranix.iot.dm.app.data

data class InputBean(
    val type: String,
    val key: String,
    var mode: Int,
    val device_id: String,//属于 哪个设备数据
    val min_value: Long,//最小值
    val max_value: Long,//最大值
    val result:MutableList<ConditionBean> ,
    )
