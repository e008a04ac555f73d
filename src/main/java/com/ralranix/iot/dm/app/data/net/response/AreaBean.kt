/*
 * Immutable pair of float values with equality and copy generated from both fields.
 */
package com.ralranix.iot.dm.app.data.net.response

data class AreaBean(
    val distance: Float,
    val area: Float
)
