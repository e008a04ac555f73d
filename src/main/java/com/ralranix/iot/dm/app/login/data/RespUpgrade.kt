/*
 * Immutable version_code, version_name, url string and integer force flag.
 */
package com.ralranix.iot.dm.app.login.data

data class RespUpgrade(
    val version_code: Int,
    val version_name: String,
    val url: String,
    val force: Int
)
