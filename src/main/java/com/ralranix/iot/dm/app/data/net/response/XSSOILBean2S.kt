/*
 * Holds fifteen non-null DepthBeanS values, five each for conductivity, humidity and temperature,
 * numbered 1 to 5.
 */
package com.ralranix.iot.dm.app.data.net.response

/**
 * As a data class, equals, hashCode and copy cover all fifteen fields, and componentN follows
 * their declaration order.
 */
data class XSSOILBean2S(
        val conductivity_1: DepthBeanS,
        val conductivity_2: DepthBeanS,
        val conductivity_3: DepthBeanS,
        val conductivity_4: DepthBeanS,
        val conductivity_5: DepthBeanS,
        val humidity_1: DepthBeanS,
        val humidity_2: DepthBeanS,
        val humidity_3: DepthBeanS,
        val humidity_4: DepthBeanS,
        val humidity_5: DepthBeanS,
        val temperature_1: DepthBeanS,
        val temperature_2: DepthBeanS,
        val temperature_3: DepthBeanS,
        val temperature_4: DepthBeanS,
        val temperature_5: DepthBeanS
)
