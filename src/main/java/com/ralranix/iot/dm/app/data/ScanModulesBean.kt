/*
 * Holds a module list that may be null, so readers must check it.
 */
package com.ralranix.iot.dm.app.data

data class ScanModulesBean(
    val modules: List<ExtManufactureBody>?
)
