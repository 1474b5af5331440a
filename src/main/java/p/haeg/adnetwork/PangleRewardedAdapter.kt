/*
 * Rewarded-format config that, after the base parsing, builds urls from the "urls" object of
 * getConfig().
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

internal class PangleRewardedAdapter(
    refJson: JSONObject
) : AdNetworkConfig11(refJson, "rewarded") {
    /**
     * Set only by parseAllFields; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var urls: RefGenericConfigAdNetworksDetails

    override fun parseAllFields() {
        super.parseAllFields()
        loadUrls()
    }

    private fun loadUrls() {
        urls = RefGenericConfigAdNetworksDetails(getConfig()?.optJSONObject("urls"))
    }
}
