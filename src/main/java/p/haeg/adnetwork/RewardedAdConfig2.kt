/*
 * Reads the rewarded-format config. Sizes come from a delegated RicConfig over the same JSON, and
 * two detail blocks, "raw" and "wv", come from the nested "rewarded" object.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class RewardedAdConfig2(obj: JSONObject?) : AdSizeProvider by RicConfig(obj, "rewarded") {

    /**
     * A missing or non-object "rewarded" entry yields an empty object, so both lookups below
     * simply find nothing.
     */
    private var rewardedJson: JSONObject = obj?.takeIf { it.has("rewarded") }
        ?.optJSONObject("rewarded") ?: JSONObject()

    /**
     * The init block always sets this after rewardedJson is ready, so reading it after
     * construction cannot throw.
     */
    lateinit var rawDetails: RefStringConfigAdNetworksDetails
    var wvDetails: RefGenericConfigAdNetworksDetails? = null

    init {
        loadDetails()
    }

    private fun loadDetails() {
        loadRawDetails()
        loadWvDetails()
    }

    private fun loadRawDetails(){
        rawDetails = RefStringConfigAdNetworksDetails(rewardedJson.optJSONObject("raw"))
    }

    private fun loadWvDetails() {
        wvDetails = RefGenericConfigAdNetworksDetails(rewardedJson.optJSONObject("wv"))
    }

}
