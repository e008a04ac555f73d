/*
 * Wraps a read-only list of AuthorizedDeviceBean items in one object.
 */
package com.ralranix.iot.dm.app.data

data class RespAuthorizedDevice  constructor(
    val items: List<AuthorizedDeviceBean>
)
