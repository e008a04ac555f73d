/*
 * Orders statistics beans by their date field; passing anything other than FmStatisticsBean fails
 * the cast.
 */
package com.ralranix.iot.dm.app.device.chart

import com.ralranix.iot.dm.app.data.net.response.FmStatisticsBean

class DateComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        o1 as FmStatisticsBean
        o2 as FmStatisticsBean
        return compareValues(o1.date, o2.date)
    }

}
