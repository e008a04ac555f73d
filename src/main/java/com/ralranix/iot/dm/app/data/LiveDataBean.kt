/*
 * Holds a timestamped snapshot as a list of keyed readings.
 */
package com.ralranix.iot.dm.app.data

data class LiveDataBean(
        val timestamp: Long,
        val data: List<Data>
) {

    /**
     * Describes one reading, where e_value may be null but value may not.
     */
    data class Data(
            val key: String,
            val type: Int,
            val value: Number,
            val e_value: Number?,
            val status: Int
    )
}
