/*
 * Carries the same fifteen conductivity, humidity and temperature names as XSSOILBean2S, but each
 * is typed Any?.
 */
package com.ralranix.iot.dm.app.data.net.response

/**
 * Any field may be null or of any type, so callers must check or cast a value before using it.
 */
data class XSSOILBean2W(
        val conductivity_1: Any?,
        val conductivity_2: Any?,
        val conductivity_3: Any?,
        val conductivity_4: Any?,
        val conductivity_5: Any?,
        val humidity_1: Any?,
        val humidity_2: Any?,
        val humidity_3: Any?,
        val humidity_4: Any?,
        val humidity_5: Any?,
        val temperature_1: Any?,
        val temperature_2: Any?,
        val temperature_3: Any?,
        val temperature_4: Any?,
        val temperature_5: Any?
)
