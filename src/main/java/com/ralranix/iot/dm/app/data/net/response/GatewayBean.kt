/*
 * Carries one gateway's reported properties as an immutable data class with no logic of its own.
 */
package com.ralranix.iot.dm.app.data.net.response

import java.io.Serializable

/**
 * It implements Serializable so instances can go through Java serialization, and sim_balance is
 * typed Any? so it accepts any value or null.
 */
data class GatewayBean(
    val activity: Int,
    val delay: Int,
    val iccid: String,
    val id: String,
    val ip: String,
    val model: Int,
    val model_name: String,
    val network: String,
    val online: Boolean,
    val production: Int,
    val rssi: Int,
    val sn: String,
    val software: String,
    val software_config: String,
    val station: String,
    val type: Int,
    val type_name: String,
    val sim_balance: Any?
) :Serializable
