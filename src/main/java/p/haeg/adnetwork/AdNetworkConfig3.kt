/*
 * Takes one ad format's section of a config object and wraps each of its sub-objects in a typed
 * details holder. The constructor selects the section, then calls initDetails to build every
 * holder. Each init method can also run alone to rebuild one holder from the current configJson.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Reads the config sections of one ad format: "obj", "wv", "v_data", "data", "v_ks" and "h_ks".
 */
open class AdNetworkConfig3 : AdFormatPlayerConfig {

    lateinit var html: RefJsonConfigAdNetworksDetails
    lateinit var wv: RefGenericConfigAdNetworksDetails
    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var vastData: RefStringConfigAdNetworksDetails
    lateinit var data: RefStringConfigAdNetworksDetails
    lateinit var vast: RefJsonConfigAdNetworksDetails


    /**
     * Stays an empty object when the format key is absent, and becomes null when that key holds
     * something other than a JSON object; in both cases the holders are built from null sections.
     */
    var configJson: JSONObject? = JSONObject()
        private set

    constructor(obj: JSONObject?, adFormat: String) : super(obj, adFormat) {
        if (obj?.has(adFormat) == true) configJson = obj.optJSONObject(adFormat)
        initDetails()
    }

    fun initDataDetails() {
        data = RefStringConfigAdNetworksDetails(configJson?.optJSONObject("data"))
    }

    fun initHtmlDetails() {
        html =
            RefJsonConfigAdNetworksDetails(configJson?.optJSONObject("h_ks"))
    }

    fun initObjDetails() {
        obj = RefGenericConfigAdNetworksDetails(configJson?.optJSONObject("obj"))
    }

    /**
     * Runs from the constructor, so an override executes before a subclass's own property
     * initializers. A holder whose init call an override skips stays unset and throws on read.
     */
    open fun initDetails() {
        initObjDetails()
        initWebViewDetails()
        initVastDataDetails()
        initDataDetails()
        initVastDetails()
        initHtmlDetails()

    }

    fun initVastDetails() {
        vast =
            RefJsonConfigAdNetworksDetails(configJson?.optJSONObject("v_ks"))
    }

    fun initVastDataDetails() {
        vastData =
            RefStringConfigAdNetworksDetails(configJson?.optJSONObject("v_data"))
    }

    fun initWebViewDetails() {
        wv =
            RefGenericConfigAdNetworksDetails(configJson?.optJSONObject("wv"))
    }


}
