/*
 * Mutable holder of two string-keyed maps of nullable values plus an integer flag, marked
 * Serializable.
 */
package com.ralranix.iot.dm.app.data.net.response

import java.io.Serializable
import java.util.HashMap

data class ConfigV2Bean(
    var custom: HashMap<String, Any?>,
    var debug: HashMap<String, Any?>,
    var auto_upgrade: Int
) : Serializable
