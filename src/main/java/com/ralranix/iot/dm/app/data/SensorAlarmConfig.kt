/*
 * Pairs external and internal SensorWarnBean lists; both are reassignable and nullable.
 */
package com.ralranix.iot.dm.app.data

data class SensorAlarmConfig(var external: List<SensorWarnBean>?, var internal: List<SensorWarnBean>?)
