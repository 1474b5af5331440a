/*
 * Reads the interstitial section of a JSON configuration, adding a web view detail block and a web
 * view dynamic poller block to what the parent class loads.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class InterstitialConfig3(obj : JSONObject) : ExoplayerConfig(obj,
    "interstitial"
) {
    lateinit var webView: RefGenericConfigAdNetworksDetails
    lateinit var webViewDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
    /**
     * Both lateinit fields are set only once loadAll runs; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    override fun loadAll() {
        super.loadAll()
        parseWebViewDynamicPollerConfig()
        parseWebViewConfig()
    }

    fun parseWebViewConfig() {
        // When config is null or lacks the key, optJSONObject gives null, and that null is passed
        // to the constructor as is.
        webView = RefGenericConfigAdNetworksDetails(config?.optJSONObject("wv_obj"))
    }

    fun parseWebViewDynamicPollerConfig() {
        webViewDynamicPoller =
            RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(config?.optJSONObject("wv_dpc"))
    }
}
