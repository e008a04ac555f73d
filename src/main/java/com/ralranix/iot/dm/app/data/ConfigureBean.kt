/*
 * Groups a named configuration's integer settings with its list of VariableBean entries.
 */
package com.ralranix.iot.dm.app.data

data class ConfigureBean(
    val name: String,
    val MFR: String,
    val s_addr: Int,
    val conf_addr: Int,
    val baud_rate: Int,
    val variable: List<VariableBean>


)
