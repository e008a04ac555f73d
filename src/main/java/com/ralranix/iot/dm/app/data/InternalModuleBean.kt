/*
 * Describes one internal module; bounds are typed Number, so callers must convert.
 */
package com.ralranix.iot.dm.app.data

data class InternalModuleBean(val type: Int,
                              val key: String,
                              val kind: Int,
                              val max: Number,
                              val min: Number
)
