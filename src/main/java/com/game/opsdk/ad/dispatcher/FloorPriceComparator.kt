/*
 * Comparator used to sort zone info entries by their floor price.
 */
package com.game.opsdk.ad.dispatcher

import com.game.opsdk.ad.model.AdZoneIdInfo

// 按底价升序排列
class FloorPriceComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Elements that aren't AdZoneIdInfo throw ClassCastException.
        val p1 = (o1 as AdZoneIdInfo).floorPrice
        val p2 = (o2 as AdZoneIdInfo).floorPrice
        return compareValues(p1, p2)
    }
}
