/*
 * Immutable pair of Int bounds, declared with min before max.
 */
package com.ralranix.iot.dm.app.data

data class MinMaxBean @JvmOverloads constructor(
    val min: Int,
    val max: Int
)
