/*
 * Sorts FmStatisticsBean items in ascending order of their date values, as used before statistics
 * are charted.
 */
package com.ralranix.iot.dm.app.device.chart

import com.ralranix.iot.dm.app.data.net.response.FmStatisticsBean

import java.util.Comparator

class DateComparator<T : FmStatisticsBean> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(o1.date, o2.date)
    }
}
