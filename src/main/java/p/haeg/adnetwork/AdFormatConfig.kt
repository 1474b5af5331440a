/*
 * Reads one ad format's section from a configuration JSON and builds two detail objects from its
 * "nav" and "wv" sub-objects. A missing format key or sub-object still yields detail objects,
 * built from null JSON.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails

import org.json.JSONObject

open class AdFormatConfig(
    private val configJson: JSONObject,
    private val adFormat: String,
) {
    private var formatJson = JSONObject()

    lateinit var navConfig: RefGenericConfigAdNetworksDetails
        private set

    lateinit var webViewConfig: RefGenericConfigAdNetworksDetails
        private set

    /**
     * Order matters: both sub-parsers read formatJson, so running them first would read the empty
     * initial object.
     */
    init {
        parseFormatJson()
        parseWebViewConfig()
        parseNavConfig()
    }

    fun parseFormatJson() {
        formatJson = configJson.optJSONObject(adFormat) ?: JSONObject()
    }

    fun parseNavConfig() {
        val json = formatJson.optJSONObject("nav")
        navConfig = RefGenericConfigAdNetworksDetails(json, 3, 0, 0, null)
    }

    fun parseWebViewConfig() {
        val json = formatJson.optJSONObject("wv")
        webViewConfig = RefGenericConfigAdNetworksDetails(json, 10, 0, 0, null)
    }
}
