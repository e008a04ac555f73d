/*
 * Named, indexed module whose variables are mutable maps; the list may be null.
 */
package com.ralranix.iot.dm.app.data

data class ExtendModuleBean(val name : String?, val index:Int, val variable: List<MutableMap<String, Any>>?)
