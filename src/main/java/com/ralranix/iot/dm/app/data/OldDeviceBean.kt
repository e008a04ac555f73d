/*
 * Immutable record holding two strings, an id and a name.
 */
package com.ralranix.iot.dm.app.data

data class OldDeviceBean @JvmOverloads constructor(
    val id: String,
    val name: String
)
