/*
 * Immutable data class holding three String fields: id, name and MFR.
 */
package com.ralranix.iot.dm.app.data.net.response

data class ManufacturerData(
    val id: String, val name: String, val MFR: String
)
