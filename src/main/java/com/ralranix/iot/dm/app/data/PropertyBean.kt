/*
 * Holds an Int balance plus two DataStorageBean values, data_storage and data_service.
 */
package com.ralranix.iot.dm.app.data

data class PropertyBean @JvmOverloads constructor(
      val balance : Int,
      val data_storage : DataStorageBean,
      val data_service : DataStorageBean
)
