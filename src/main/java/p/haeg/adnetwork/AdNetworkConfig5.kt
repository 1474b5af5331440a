/*
 * Reads one ad format's section from a JSON configuration and wraps its "obj", "wv" and "data"
 * sub-objects in detail holders. The constructor selects the section named by adFormat, keeps an
 * empty JSONObject when that key is absent, then calls loadAllConfigs. This means the three
 * lateinit fields are set before construction finishes, unless an override of loadAllConfigs skips
 * a loader.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

open class AdNetworkConfig5(objConfig: JSONObject?, adFormat: String) :
    AdFormatPlayerConfig(objConfig, adFormat) {
    var adConfigJson: JSONObject = JSONObject()
    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var wv: RefGenericConfigAdNetworksDetails
    lateinit var data: RefStringConfigAdNetworksDetails

    init {
        // The section is replaced only when the key exists, so an absent format or a null
        // objConfig leaves the empty default.
        if (objConfig?.has(adFormat) == true) {
            adConfigJson = objConfig.optJSONObject(adFormat)
        }
        loadAllConfigs()
    }

    /**
     * Open so subclasses can add loaders, but it runs from init. Any override must still set obj,
     * wv and data or those fields stay uninitialised.
     */
    open fun loadAllConfigs() {
        loadObjConfig()
        loadWvConfig()
        loadDataConfig()
    }

    fun getJson() = adConfigJson

    fun loadDataConfig() {
        // A missing "data" key passes null to the holder instead of throwing.
        data = RefStringConfigAdNetworksDetails(adConfigJson?.optJSONObject("data"))
    }

    fun loadWvConfig() {
        wv = RefGenericConfigAdNetworksDetails(adConfigJson?.optJSONObject("wv"))
    }

    fun loadObjConfig() {
        obj = RefGenericConfigAdNetworksDetails(adConfigJson?.optJSONObject("obj"))
    }
}
