/*
 * Holds the three readings kept for each depth in XSSOILBeanW.
 */
package com.ralranix.iot.dm.app.data.net.response

data class XSSOILData(
    val water_content: Any,
    val conductivity: Any,
    val temperature: Any
)
