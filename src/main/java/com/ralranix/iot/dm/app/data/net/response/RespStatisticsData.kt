/*
 * Wraps a read-only list of FmStatisticsBean entries under the field datas.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespStatisticsData(
    val datas: List<FmStatisticsBean>
)
