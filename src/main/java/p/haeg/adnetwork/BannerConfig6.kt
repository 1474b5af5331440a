/*
 * Parses the banner section of an ad-network JSON config into typed reference-detail holders, one
 * per known key. The constructor picks the sub-object and then calls initAll, which builds every
 * holder from that sub-object. As a result, every lateinit field is set before the constructor
 * returns.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Builds every field from the sub-object stored under getAdFormat(); a missing key or null input
 * leaves an empty config, so each field is still created from null sections rather than left
 * unset.
 */
class BannerConfig6(obj: JSONObject?) : AdFormatPlayerConfig(obj, "banner") {

    lateinit var data: RefJsonConfigAdNetworksDetails
    lateinit var alternativeData: RefJsonConfigAdNetworksDetails
    lateinit var dataSecond: RefStringConfigAdNetworksDetails
    lateinit var creativeId: RefJsonConfigAdNetworksDetails
    lateinit var webView: RefGenericConfigAdNetworksDetails
    lateinit var googleObject: RefJsonConfigAdNetworksDetails
    lateinit var maxObject: RefJsonConfigAdNetworksDetails
    private var dynamicPoller: RefDynamicPollerConfigAdNetworksDetails? = null

    private var config: JSONObject? = null

    init {
        // Starts as an empty object. optJSONObject below returns null when the key holds a value
        // that is not an object, so config can still end up null; every init method therefore
        // reads it through a safe call.
        config = JSONObject()
        if (obj != null && obj.has(getAdFormat())) {
            config = obj.optJSONObject(getAdFormat())
        }
        // Runs only after config is chosen. The field initializers above run first because they
        // are declared before this block.
        initAll()
    }

    /**
     * Calling this again rebuilds every holder from the current config. The call order has no
     * effect, since each init reads only config.
     */
    fun initAll() {
        initData()
        initAlternativeData()
        initDataSecond()
        initCreativeId()
        initWebView()
        initGoogleObject()
        initMaxObject()
        initDynamicPoller()
    }

    fun initData() {
        data = RefJsonConfigAdNetworksDetails(config?.optJSONObject("data"))
    }

    fun initAlternativeData() {
        alternativeData = RefJsonConfigAdNetworksDetails(config?.optJSONObject("alt_data"))
    }

    fun initDataSecond() {
        dataSecond = RefStringConfigAdNetworksDetails(config?.optJSONObject("ds"))
    }

    fun initCreativeId() {
        creativeId = RefJsonConfigAdNetworksDetails(config?.optJSONObject("crid"))
    }

    fun initWebView() {
        webView = RefGenericConfigAdNetworksDetails(config?.optJSONObject("wv"))
    }

    fun initGoogleObject() {
        googleObject = RefJsonConfigAdNetworksDetails(config?.optJSONObject("g_obj"))
    }

    fun initMaxObject() {
        maxObject = RefJsonConfigAdNetworksDetails(config?.optJSONObject("m_obj"))
    }

    fun initDynamicPoller() {
        // Unlike the lateinit holders, this field is nullable and is built through a factory
        // rather than a constructor.
        dynamicPoller = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(config?.optJSONObject("ddpc"))
    }
}
