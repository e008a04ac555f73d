/*
 * Wraps a non-null mutable list of ViewsBean entries, named devices.
 */
package com.ralranix.iot.dm.app.data

data class FarmViewsListBean(val devices: MutableList<ViewsBean> )
