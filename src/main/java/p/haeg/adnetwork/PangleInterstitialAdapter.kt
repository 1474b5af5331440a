/*
 * Parses the interstitial section of an ad network config. After the base fields, it reads the
 * "urls" object into a details holder.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class PangleInterstitialAdapter(obj: JSONObject) : AdNetworkConfig11(obj, "interstitial") {

    lateinit var urls: RefGenericConfigAdNetworksDetails

    override fun parseAllFields() {
        super.parseAllFields()
        loadUrls()
    }

    fun loadUrls() {
        urls = RefGenericConfigAdNetworksDetails(getConfig()?.optJSONObject("urls"))
    }
}
