/*
 * Holds a single flag reporting whether a checked farm exists.
 */
package com.ralranix.iot.dm.app.data

data class RespCheckFarmResultBean(
    val is_exist: Boolean
)
