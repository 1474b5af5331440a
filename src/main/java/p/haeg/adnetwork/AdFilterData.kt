/*
 * Holds one ad's identifying fields and checks its advertiser against the ad filter
 * configuration's excluded keys.
 */
package p.haeg.adnetwork

data class AdFilterData(
    val advertiserId: String?,
    val adUnitId: String?,
    val width: Int?,
    val height: Int?,
    val lineItemId: String?,
    val orderId: String?,
    val creativeId: String?,
    val custImp: String?,
    val cust1: String?,
    val cust2: String?,
    val cust3: String?
) {
    /**
     * True only when advertiserId is among the excluded keys.
     */
    fun isAdvertiserWhitelisted(): Boolean =
        AppConfig.adFilterConfig.getExcludedKeys().contains(advertiserId)
}
