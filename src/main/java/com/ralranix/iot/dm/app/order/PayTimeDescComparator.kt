/*
 * Sorts OrderBean values by pay_time, newest first; a null argument throws.
 */
package com.ralranix.iot.dm.app.order

import com.ralranix.iot.dm.app.data.net.response.OrderBean

class PayTimeDescComparator : Comparator<OrderBean> {
    override fun compare(o1: OrderBean?, o2: OrderBean?): Int {
        return o2!!.pay_time.compareTo(o1!!.pay_time)
    }

}
