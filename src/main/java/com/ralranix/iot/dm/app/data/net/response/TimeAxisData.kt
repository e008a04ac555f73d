/*
 * Holds one time span with a status, where distance and area are var so they can change after
 * construction.
 */
package com.ralranix.iot.dm.app.data.net.response

data class TimeAxisData(
    val begin: Long,
    val end: Long,
    val status: Int,
    var distance: Float,
    var area: Float
)
