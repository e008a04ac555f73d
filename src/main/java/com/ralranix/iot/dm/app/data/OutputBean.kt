/*
 * Holds string identifiers, Long bounds and ActionBean results; only mode can change.
 */
package com.ralranix.iot.dm.app.data

data class OutputBean (
    val type: String,
    val key: String,
    val device_id: String,
    val min_value: Long,
    val max_value: Long,
    var mode: Int,
    val result: List<ActionBean>
)
