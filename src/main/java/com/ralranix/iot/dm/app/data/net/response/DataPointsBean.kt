/*
 * Holds one list of DataPointBean entries, compared and copied by data-class rules.
 */
package com.ralranix.iot.dm.app.data.net.response

data class DataPointsBean(
    val datapoints: List<DataPointBean>
)
