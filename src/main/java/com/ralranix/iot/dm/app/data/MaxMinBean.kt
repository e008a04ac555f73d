/*
 * Immutable pair of Long bounds, declared with max before min.
 */
package com.ralranix.iot.dm.app.data

data class MaxMinBean (
       val max : Long,
       val min : Long
)
