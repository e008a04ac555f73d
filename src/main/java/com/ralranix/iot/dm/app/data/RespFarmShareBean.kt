/*
 * Carries an auth code together with one farm's id, type and name.
 */
package com.ralranix.iot.dm.app.data

data class RespFarmShareBean(
    val auth_code: String,
    val farm_id: Int,
    val farm_type: Int,
    val farm_name: String
)
