/*
 * Interstitial ad network config that, after the base loading, parses the "a_data" object into
 * details.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class InterstitialAdConfig2(obj: JSONObject) : AdNetworkConfig6(obj, "interstitial") {
    /**
     * Reading this lateinit property before loadDetails has run throws.
     */
    lateinit var details: RefStringConfigAdNetworksDetails

    override fun loadAll() {
        super.loadAll()
        // Runs after super.loadAll(), so details is set only once the base loading finishes.
        loadDetails()
    }

    fun loadDetails() {
        details = RefStringConfigAdNetworksDetails(config?.optJSONObject("a_data"))
    }
}
