/*
 * Pairs an optional input and output under an id, and only action can be reassigned.
 */
package com.ralranix.iot.dm.app.data

data class ItemBean(
        val id: String,
        val input: InputBean?,
        val output: OutputBean?,
        val kind: Int,
        var action: String,
        val line_id: String
)
