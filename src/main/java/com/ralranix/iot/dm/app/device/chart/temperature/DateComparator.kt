/*
 * Sorts FmStatisticsBean records by date, oldest first; each argument is cast, so other element
 * types throw ClassCastException.
 */
package com.ralranix.iot.dm.app.device.chart.temperature

import com.ralranix.iot.dm.app.data.net.response.FmStatisticsBean

class DateComparator<T: Any> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val oo1 = o1 as FmStatisticsBean
        val oo2 = o2 as FmStatisticsBean
        return compareValues(oo1.date, oo2.date)
    }
}
