/*
 * Wraps a list of GoodsData entries in an items property.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespGoodsBean(val items: List<GoodsData>)
