/*
 * Groups four mutable lists: controller and custom_controller hold ControllerRTypeBean, sensor and
 * custom_sensor hold NameValueBean.
 */
package com.ralranix.iot.dm.app.data

data class RTypeBean @JvmOverloads constructor(
    val controller: MutableList<ControllerRTypeBean>,
    val custom_controller: MutableList<ControllerRTypeBean>,
    val custom_sensor: MutableList<NameValueBean>,
    val sensor: MutableList<NameValueBean>
)
