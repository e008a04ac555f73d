/*
 * Groups three DepthBeanS values, named water_content, temperature and conductivity, with none
 * nullable.
 */
package com.ralranix.iot.dm.app.data.net.response

data class DepthBean (
    val water_content: DepthBeanS,
    val temperature: DepthBeanS,
    val conductivity: DepthBeanS
)
