/*
 * Reads per-format reference configs from a JSON section. The constructor takes the adFormat entry
 * of the given JSON, or an empty object, and the init block parses its "wv", "obj", "wv_dpc" and
 * "lp_adap" sub-objects into lateinit properties, so all of them are set once construction ends.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

abstract class AdInstance constructor(json: JSONObject?, adFormat: String) :
    AdFormatPlayerConfig(json, adFormat) {

    lateinit var wv: RefGenericConfigAdNetworksDetails
        private set
    lateinit var obj: RefGenericConfigAdNetworksDetails
        private set

        lateinit var dynamicWV: RefDynamicPollerConfigAdNetworksDetails
            private set
        protected var adFormatJson: JSONObject
        lateinit var lpAdapConfig: RefGenericConfigAdNetworksDetails
            private set


    init {
        // Must come before the loaders, which all read adFormatJson; a null json or a missing key
        // gives an empty object, so each optJSONObject below then returns null.
        adFormatJson = json?.optJSONObject(adFormat) ?: JSONObject()
        loadConfigs()
        loadLpAdapConfig()
    }

    fun loadWvDynamicPoller() {
        val wvDynamicPollerJson = adFormatJson.optJSONObject("wv_dpc")
        dynamicWV = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(wvDynamicPollerJson)
    }

    fun loadLpAdapConfig(){
        val lpAdapJson = adFormatJson.optJSONObject("lp_adap")
        lpAdapConfig = RefGenericConfigAdNetworksDetails(lpAdapJson)
    }

    fun loadObjConfigDetails() {
        val objJson = adFormatJson.optJSONObject("obj")
        obj = RefGenericConfigAdNetworksDetails(objJson)
    }

    /**
     * Each load reads its own key and writes its own property, so the order of the three does not
     * matter.
     */
    fun loadConfigs() {
        loadWvConfig()
        loadObjConfigDetails()
        loadWvDynamicPoller()
    }

    fun loadWvConfig() {
        val wvJson = adFormatJson.optJSONObject("wv")
        wv = RefGenericConfigAdNetworksDetails(wvJson)
    }

    /** The dynamic poller section ("wv_dpc"), under the name its callers read. */
    val dynamicPollerConfig: RefDynamicPollerConfigAdNetworksDetails
        get() = dynamicWV
}
