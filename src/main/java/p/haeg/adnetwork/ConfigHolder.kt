/*
 * Narrows a config JSON to the entry for one ad format and parses six named sections of it: five
 * into RefGenericConfigAdNetworksDetails fields and one into a prebid config. The constructor
 * picks the format's entry and then calls parseAll, and the getters and configSource only return
 * what was parsed. Each parse method can be called again later; it rereads the same narrowed JSON
 * and replaces its field.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.adformat.AdDataType
import org.json.JSONObject

open class ConfigHolder(
    configJson: JSONObject?,
    adFormat: String,
) : AdFormatPlayerConfig(configJson, adFormat), PlayerConfigProvider {
    private var adDialog: RefGenericConfigAdNetworksDetails? = null
    private var acDialog: RefGenericConfigAdNetworksDetails? = null
    private var event: RefGenericConfigAdNetworksDetails? = null
    private var adObject: RefGenericConfigAdNetworksDetails? = null
    /**
     * Starts as an empty object, so when configJson is null or lacks the format key, every section
     * is built from a null lookup rather than from the whole config.
     */
    private var json: JSONObject? = JSONObject()
    private var webView: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
    /**
     * Kept as the default instance unless parsePrebid gets a non-null result.
     */
    private var prebidConfig: AdNetworkConfig8 = AdNetworkConfig8()

    init {
        if (configJson != null && configJson.has(adFormat)) {
            // If the format's value is not a JSON object, optJSONObject yields null and json
            // becomes null; the parsers' safe calls then pass null for every section.
            this.json = configJson.optJSONObject(adFormat)
        }
        // Must stay after the field declarations: property initializers and init blocks run in
        // source order, so fields declared below this block would reset the parsed values.
        parseAll()
    }

    fun getAdObject(): RefGenericConfigAdNetworksDetails? {
        return adObject
    }

    fun getAdDialog(): RefGenericConfigAdNetworksDetails? {
        return adDialog
    }

    override val configSource: AdNetworkConfig8
        get() = prebidConfig

    fun getAcDialog(): RefGenericConfigAdNetworksDetails? {
        return acDialog
    }

    fun getEvent(): RefGenericConfigAdNetworksDetails? {
        return event
    }

    fun getWebView(): RefGenericConfigAdNetworksDetails {
        return webView
    }

    fun parseAcDialog() {
        acDialog = RefGenericConfigAdNetworksDetails(json?.optJSONObject("ac_dialog"))
    }

    fun parseAdDialog() {
        adDialog = RefGenericConfigAdNetworksDetails(json?.optJSONObject("a_dialog"))
    }

    fun parseEvent() {
        event = RefGenericConfigAdNetworksDetails(json?.optJSONObject("event"))
    }

    fun parseAdObject() {
        adObject = RefGenericConfigAdNetworksDetails(json?.optJSONObject("ad_obj"))
    }

    fun parseWebView() {
        webView = RefGenericConfigAdNetworksDetails(json?.optJSONObject("wv"))
    }

    fun parsePrebid() {
        // When fromJSONObject returns null, the previous prebidConfig is kept; the other parsers
        // replace their field on every call.
        AdNetworkConfig8.fromJSONObject(json?.optJSONObject("prebid_cfg"))
            ?.let { prebidConfig = it }
    }

    fun parseAll() {
        parseWebView()
        parseAdDialog()
        parseAcDialog()
        parseEvent()
        parseAdObject()
        parsePrebid()
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner,
    ): Nothing? {
        // Returns null for every data type and owner.
        return null
    }
}
