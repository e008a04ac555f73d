/*
 * Pairs an integer code what with an untyped payload obj that may be null.
 */
package com.ralranix.iot.dm.app.data

data class EventOperateNotify(
        val what: Int,
        val obj: Any?
)
