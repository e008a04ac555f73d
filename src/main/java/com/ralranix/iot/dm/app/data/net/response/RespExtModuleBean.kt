/*
 * Holds ext_sensor entries as untyped maps, so callers must cast each value.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespExtModuleBean(val ext_sensor: List<Map<String, Any>>)
