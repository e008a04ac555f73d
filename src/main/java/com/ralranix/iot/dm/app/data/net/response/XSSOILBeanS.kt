/*
 * Holds five DepthBean values, one for each property from deep_0 to deep_40.
 */
package com.ralranix.iot.dm.app.data.net.response

data class XSSOILBeanS(
    val deep_0: DepthBean,
    val deep_10: DepthBean,
    val deep_20: DepthBean,
    val deep_30: DepthBean,
    val deep_40: DepthBean
)
