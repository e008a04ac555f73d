/*
 * Holds string-keyed numeric maps; priority is 0 when the caller omits it.
 */
package com.ralranix.iot.dm.app.data.net.request

data class ReqControllersStateBody(
    val set_controller: List<Map<String, Number>>,
    val priority: Int = 0
)
