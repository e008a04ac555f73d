/*
 * Wraps a mutable PlatformData list, so its contents can change after construction.
 */
package com.ralranix.iot.dm.app.data.net.request

import com.ralranix.iot.dm.app.data.net.response.PlatformData

data class ReqPlatformBean(val platforms: MutableList<PlatformData>)
