/*
 * Extends the inherited configuration loading with two more sections read from adConfigJson: a
 * dynamic poller config under key "mp_pol" and a generic adapter config under key "lp_adap". Both
 * lateinit fields are assigned only inside loadAllConfigs, so reading either before that call
 * throws.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

internal class AdNetworkConfigDetails(json: JSONObject?, key : String) : AdNetworkConfig5(json,key) {
    lateinit var playerPoller : RefDynamicPollerConfigAdNetworksDetails
    lateinit var levelPlayAdapter : RefGenericConfigAdNetworksDetails

    override fun loadAllConfigs() {
        super.loadAllConfigs()
        loadPlayerPollerConfig()
        loadLevelPlayConfig()
    }

    private fun loadLevelPlayConfig() {
        levelPlayAdapter = RefGenericConfigAdNetworksDetails(adConfigJson.optJSONObject("lp_adap"))
    }

    private fun loadPlayerPollerConfig() {
        playerPoller = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(adConfigJson.optJSONObject("mp_pol"))
    }
}
