/*
 * Finds the Prebid bid behind a displayed ad and records its creative id and markup.
 * handleBidResponse fetches the raw response for the ad view. parseSeatBids then walks each seat's
 * bid array. findMatchingBid picks a bid by uuid, or, when there is no uuid, takes the first bid
 * with complete targeting. isValidTargeting also fills listener with header-bidding properties,
 * which adDataProvider exposes.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

abstract class PrebidBidParser(
    adnetworkParams: AdNetworkParams
) : MediationInfo(adnetworkParams) {

    fun handleBidResponse(
        adView: WeakReference<Any>,
        uuid: String,
    ) {
        // Skips the work when the Prebid networking class cannot be loaded, or when a known data
        // type and non-blank content are already set.
        if (!AdUtils.isClassLoadable("org.prebid.mobile.rendering.networking.BaseNetworkTask") ||
            (adDataType != AdDataType.UNKNOWN && adContent.isNotBlank())
        ) return

        val bidResponse = fetchPrebidResponse(adView) ?: return
        val outerObj = JSONObject(bidResponse)
        parseSeatBids(outerObj, uuid)
    }

    fun parseSeatBids(
        outerObj: JSONObject,
        uuid: String,
    ) {
        val seatBidArray = outerObj.optJSONArray("seatbid") ?: return

        for (j in 0 until seatBidArray.length()) {
            // A seat without a "bid" array ends the whole scan, not just that seat.
            val bidArray = seatBidArray.optJSONObject(j).optJSONArray("bid") ?: return
            // Stops at the first seat with a matching bid, because selectBid has already stored
            // its data.
            if (findMatchingBid(bidArray, uuid) != null) return
        }
    }

    fun findMatchingBid(
        bidArray: JSONArray,
        uuid: String,
    ): JSONObject? {
        for (i in 0 until bidArray.length()) {
            val bidItem = bidArray.optJSONObject(i) ?: continue

            val extJSONObj = bidItem.optJSONObject("ext")
            val prebid = extJSONObj?.optJSONObject("prebid")
            val targeting = prebid?.optJSONObject("targeting")

            // Without a uuid the first bid with complete targeting is taken
            if (uuid.isBlank() && isValidTargeting(targeting, extJSONObj, bidItem)) {
                return selectBid(bidItem)
            } else if (uuid.isNotBlank()) {
                // For example, a hb_cache_id_local of "Prebid_abc" is compared as "abc".
                val hbCacheIdLocal = targeting?.optString("hb_cache_id_local")?.removePrefix("Prebid_")
                val hbCacheId = targeting?.optString("hb_cache_id")
                val hbUUID = targeting?.optString("hb_uuid")

                if (uuid == hbCacheIdLocal || uuid == hbCacheId || uuid == hbUUID) {
                    return selectBid(bidItem)
                }
            }
        }
        return null
    }

    fun isValidTargeting(targeting: JSONObject?, extJsonObj: JSONObject?, bidItem: JSONObject?): Boolean {
        if (targeting == null) return false
        try {
            val hbPb = targeting.optString("hb_pb")

            // This overwrites listener even when the targeting then fails the checks below.
            listener = HeaderBiddingProperties(
                biddingName = targeting.optString("hb_bidder"),
                vendorName = "prebid",
                cpm = extJsonObj?.optDouble("origbidcpm"),
                currency = extJsonObj?.optString("origbidcur"),
                creativeId = bidItem?.optString("crid")
            )
            val hbCacheId = targeting.optString("hb_cache_id")

            // Each of hb_pb, hb_bidder and hb_cache_id must be present and non-blank for the bid
            // to count.
            if (hbPb.isNullOrBlank() ||
                listener?.biddingName.isNullOrBlank() ||
                hbCacheId.isNullOrBlank()
            ) {
                return false
            }
            return true
        } catch (ignored: Exception) { ignore(ignored) }

        return false
    }

    fun selectBid(bidItem: JSONObject): JSONObject {
        val pbAdId = bidItem.optString("crid")

        setCreativeId(pbAdId)
        setAdMarkup(bidItem.optString("adm"))

        return bidItem
    }

    override val adDataProvider get() = listener
}
