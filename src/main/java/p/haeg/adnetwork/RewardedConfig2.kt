package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Reads the "rewarded" section of the given JSON.
 */
class RewardedConfig2(json: JSONObject?) : AdNetworkConfig6(json, "rewarded") {
    /** Where the VAST of a bid is found ("vast"). */
    val vastConfig = RefStringConfigAdNetworksDetails(config?.optJSONObject("vast"))
}
