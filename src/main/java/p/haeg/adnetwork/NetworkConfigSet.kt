/*
 * Parses one ad format's section of a network config into four detail objects: web view ("wv"),
 * "cid", "obj" and dynamic poller ("dpc"). Each starts as an empty default and is replaced only
 * when its key holds a JSON object. The getters return whatever is current.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

open class NetworkConfigSet(jsonObject: JSONObject?, adFormat: String) :
    AdFormatPlayerConfig(jsonObject, adFormat) {

    private var adObject: JSONObject = JSONObject()
    private var webViewConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
    private var cidConfig: RefJsonConfigAdNetworksDetails = RefJsonConfigAdNetworksDetails()
    private var objConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
    /**
     * fromJSONObject(null) supplies the default poller config until a "dpc" object is read.
     */
    private var dynamicPollerConfig: RefDynamicPollerConfigAdNetworksDetails = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(null)

    /**
     * When jsonObject holds an object under adFormat, adObject takes it and the loaders run twice,
     * with the second pass rebuilding the same objects from the same JSON. Otherwise adObject
     * stays empty and the single later pass keeps every default.
     */
    init {
        jsonObject?.let {
            adObject = it.optJSONObject(adFormat) ?: return@let
            loadAllConfigs()
        }
        loadAllConfigs()
    }

    /**
     * Every loader reads the current adObject and leaves a value unchanged when its key is missing
     * or not an object.
     */
    fun loadAllConfigs() {
        loadWebViewConfig()
        loadCidConfig()
        loadObjConfig()
        loadDynamicPollerConfig()
    }


    fun loadWebViewConfig() {
        adObject.optJSONObject("wv")?.let { webViewConfig = RefGenericConfigAdNetworksDetails(it) }
    }


    fun loadCidConfig() {
        adObject.optJSONObject("cid")?.let { cidConfig = RefJsonConfigAdNetworksDetails(it) }
    }

    fun loadObjConfig() {
        adObject.optJSONObject("obj")?.let { objConfig = RefGenericConfigAdNetworksDetails(it) }
    }

    fun loadDynamicPollerConfig() {
        adObject.optJSONObject("dpc")?.let {
            dynamicPollerConfig = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(it)
        }
    }

    fun getObjConfig(): RefGenericConfigAdNetworksDetails {
        return objConfig
    }

    fun getCidConfig(): RefJsonConfigAdNetworksDetails {
        return cidConfig
    }

    fun getDynamicPollerConfig(): RefDynamicPollerConfigAdNetworksDetails {
        return dynamicPollerConfig
    }

    fun getWebViewConfig(): RefGenericConfigAdNetworksDetails {
        return webViewConfig
    }
}
