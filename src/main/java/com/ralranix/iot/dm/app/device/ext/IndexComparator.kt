/*
 * Orders external sensor beans by ascending index. Each argument is cast, so any other type throws
 * ClassCastException.
 */
package com.ralranix.iot.dm.app.device.ext

import com.ralranix.iot.dm.app.data.net.response.ExternalSensorBeanV2
import java.util.Comparator

class IndexComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as ExternalSensorBeanV2).index, (o2 as ExternalSensorBeanV2).index)
    }
}
