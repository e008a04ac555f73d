/*
 * Carries a page of ManufacturerData items with offset and num, but no total.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespManufacturerBean(val offset: Int,
                                val num: Int,
                                val items: MutableList<ManufacturerData>)
