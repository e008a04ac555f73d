/*
 * Holds one XSSOILData value for each of the five depth properties, deep_0 to deep_40.
 */
package com.ralranix.iot.dm.app.data.net.response

data class XSSOILBeanW(
    val deep_0: XSSOILData,
    val deep_10: XSSOILData,
    val deep_20: XSSOILData,
    val deep_30: XSSOILData,
    val deep_40: XSSOILData
)
