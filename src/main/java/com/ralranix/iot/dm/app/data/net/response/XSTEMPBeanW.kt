/*
 * Holds temperature, humidity and illumination as Any, so callers must check each value's type
 * before using it as a number.
 */
package com.ralranix.iot.dm.app.data.net.response

data class XSTEMPBeanW(
    val temperature: Any,
    val humidity: Any,
    val illumination: Any
)
