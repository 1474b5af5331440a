/*
 * Reads the interstitial player config. When the JSON has a nested "interstitial" object, it also
 * reads two detail blocks from it: "max_adview" and "wv".
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class InterstitialConfig5(jsonObj: JSONObject?) : AdFormatPlayerConfig(jsonObj, "interstitial") {
    var webViewDetails = RefGenericConfigAdNetworksDetails()
    var maxAdViewDetails = RefGenericConfigAdNetworksDetails()

    /**
     * With no "interstitial" object, both fields keep the empty details they got at declaration.
     */
    init {
        jsonObj?.optJSONObject("interstitial")?.let { adConfig ->
            loadMaxAdView(adConfig)
            loadWebView(adConfig)
        }
    }

    private fun loadMaxAdView(adConfig: JSONObject){
        maxAdViewDetails = RefGenericConfigAdNetworksDetails(adConfig.optJSONObject("max_adview"))
    }

    private fun loadWebView(adConfig: JSONObject){
        webViewDetails = RefGenericConfigAdNetworksDetails(adConfig.optJSONObject("wv"))
    }
}
