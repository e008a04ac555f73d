/*
 * Orders GoodsData by money, ascending, using compareValues.
 */
package com.ralranix.iot.dm.app.me

import com.ralranix.iot.dm.app.data.net.response.GoodsData

class MoneyComparator:Comparator<GoodsData>{
    override fun compare(a: GoodsData, b: GoodsData): Int {
        return compareValues(a.money,b.money)
    }

}
