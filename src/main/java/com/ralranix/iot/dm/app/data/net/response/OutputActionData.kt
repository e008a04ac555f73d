/*
 * Pairs a fixed string key with an integer value that stays mutable.
 */
package com.ralranix.iot.dm.app.data.net.response

data class OutputActionData(
            val key: String,
            var value: Int
        )
