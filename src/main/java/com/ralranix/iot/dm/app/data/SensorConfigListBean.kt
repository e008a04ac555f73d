/*
 * Collects sensor setup choices: external and internal type maps keyed by string, four MaxMinBean
 * address ranges, and option lists for formats, formulas, units, baud rates and parity.
 */
package com.ralranix.iot.dm.app.data

data class SensorConfigListBean(
    //外置传感器类型
    val types: Map<String, TypeBean>,
    //内置传感器类型
    val internal_types: Map<String, TypeBean>,
    val r_type: RTypeBean,
    val format: List<NameValueBean>,
    val formula: List<NameValueBean>,
    val s_addr: MaxMinBean,
    val new_addr: MaxMinBean,
    val conf_addr: MaxMinBean,
    val d_addr: MaxMinBean,
    val units: List<UnitBean>,
    val baud_rate: List<NameValueBean>,
    val parity: List<ParityBean>

)
