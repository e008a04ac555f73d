/*
 * Wraps a non-null list of FarmBean items in one value.
 */
package com.ralranix.iot.dm.app.data

data class RespFarmListData(
    val items: List<FarmBean>
)
