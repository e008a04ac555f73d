/*
 * Carries a page of ManufacturerModuleData items with offset and num, but no total count.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespManufacturerModuleBean(val offset: Int,
                                      val num: Int,
                                      val items: MutableList<ManufacturerModuleData>)
