/*
 * Wraps DeviceStorageUsedTimeBean records in one items list, one record per span.
 */
package com.ralranix.iot.dm.app.data

data class DeviceStorageUsedTimeListBean(
    val items: List<DeviceStorageUsedTimeBean>
)
