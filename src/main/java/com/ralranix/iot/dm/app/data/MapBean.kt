/*
 * Pairs a display name with a package name, and equality compares both.
 */
package com.ralranix.iot.dm.app.data

data class MapBean(
        val name: String,
        val packageName: String
)
