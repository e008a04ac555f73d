/*
 * Serializable record of a timestamp, type string and untyped string-keyed HashMap payload.
 */
package com.ralranix.iot.dm.app.data.net.response

import java.io.Serializable
import java.util.HashMap

data class DataPointBean(
    val created_at: Long,
    val type: String,
    val data: HashMap<String, Any?>
) : Serializable
