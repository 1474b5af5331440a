/*
 * Pulls creative data for one impression id out of a Prebid bid response. handleAdView fetches the
 * response only when the Prebid networking class is loadable and no ad data is known yet.
 * processSeatBids then walks each seat bid's bid array, and findBidById sets the creative id and
 * parses the adm of the first bid whose impid matches.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

abstract class BasePrebidAdapter internal constructor(
        adNetworkParams: AdNetworkParams
) : MediationInfo(adNetworkParams) {

    @Throws(JSONException::class)
    fun handleAdView(adView: WeakReference<Any>, uuid: String) {
        if (AdUtils.isClassLoadable("org.prebid.mobile.rendering.networking.BaseNetworkTask") &&
                (adDataType == AdDataType.UNKNOWN || adContent.isBlank())
        ) {
            fetchPrebidResponse(adView)?.let { prebidResponse ->
                processSeatBids(
                        rootJson = JSONObject(prebidResponse),
                        uuid = uuid,
                )
            }
        }
    }

    fun processSeatBids(rootJson: JSONObject, uuid: String) {
        rootJson.optJSONArray("seatbid")?.let { seatBids ->
            for (index in 0 until seatBids.length()) {
                // takeIf keeps the array only when no bid matched, so the loop stops at the first
                // seat holding a match or at a seat without a bid array.
                seatBids.optJSONObject(index)
                    .optJSONArray("bid")
                    ?.takeIf { findBidById(it, uuid) == null }
                    ?: break
            }
        }
    }

    fun findBidById(bidArray: JSONArray, uuid: String): JSONObject? {
        for (index in 0 until bidArray.length()) {
            val bidItem = bidArray.optJSONObject(index) ?: continue
            if (uuid == bidItem.optString("impid")) {
                val topCreativeId = bidItem.optString("crid")
                setCreativeId(topCreativeId)
                val adM = bidItem.optString("adm")
                parseAdData(adM)
                return bidItem
            }
        }

        return null
    }
}
