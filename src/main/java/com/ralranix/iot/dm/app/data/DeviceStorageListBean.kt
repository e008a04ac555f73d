/*
 * Wraps a list of DeviceStorageBean entries under the single field items.
 */
package com.ralranix.iot.dm.app.data

data class DeviceStorageListBean(
    val items: List<DeviceStorageBean>
)
