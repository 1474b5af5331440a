/*
 * Reads the bid response for the ad reference and keeps its first ad entry as extra data, marking
 * the params active when that entry exists.
 */
package p.haeg.adnetwork

import org.json.JSONObject

object AdResponseParser2 {
    fun applyFirstAd(adNetworkParams: AdNetworkParams) {
        try {
            val str = MaxAdHelper.getBidResponse(adNetworkParams.adRef)
            val jsonData = JSONObject(str ?: "")
            // Takes adSets[0].ads[0]. Any missing level yields null, so extraData is overwritten
            // with null and isActive keeps its previous value. Parse failures are caught below and
            // leave the params unchanged.
            adNetworkParams.extraData = jsonData.optJSONArray("adSets")
                ?.optJSONObject(0)?.optJSONArray("ads")?.optJSONObject(0)
            if (adNetworkParams.extraData != null) {
                adNetworkParams.isActive = true
            }
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
        }
    }

}
