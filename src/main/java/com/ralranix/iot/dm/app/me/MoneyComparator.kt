package com.ralranix.iot.dm.app.me

import com.ralranix.iot.dm.app.data.net.response.GoodsData

/**
 * Orders goods by money in ascending order, lowest price first.
 */
class MoneyComparator:Comparator<GoodsData>{
    override fun compare(p0: GoodsData, p1: GoodsData): Int {
        return compareValues(p0.money,p1.money)
    }

}
