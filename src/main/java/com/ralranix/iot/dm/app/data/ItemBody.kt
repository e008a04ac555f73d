/*
 * Groups a target device and mode with lists of conditions and actions.
 */
package com.ralranix.iot.dm.app.data

data class ItemBody(
        val to_device: String,
        val mode: Int,
        val input: List<ConditionBean>,
        val output: List<ActionBean>
)
