/*
 * Orders ad network items in ascending order of name, using compareValues.
 */
package p.haeg.adnetwork

class SortByValueComparator : Comparator<InfoItem.AdNetworkItem> {
    override fun compare(o1: InfoItem.AdNetworkItem, o2: InfoItem.AdNetworkItem): Int {
        return compareValues(o1.name, o2.name)
    }
}
