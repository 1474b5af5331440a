/*
 * Reads one ad format's section out of a JSON configuration and wraps five of its sub-objects,
 * stored under the keys max_obj, g_obj, data, data_target and crid, as reference-detail objects.
 * The constructor first selects the section and then runs parseAllFields, so all five lateinit
 * properties are set before the object can be used.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

open class AdNetworkConfig11(obj: JSONObject?, adFormat: String) : AdFormatPlayerConfig(obj, adFormat) {

    /**
     * Starts as an empty object and is replaced only when obj contains the format key. It becomes
     * null if that value is not a JSON object, and each parse step then hands null to its wrapper.
     */
    var adConfig: JSONObject? = JSONObject()
    lateinit var data: RefStringConfigAdNetworksDetails
    lateinit var dataTarget: RefStringConfigAdNetworksDetails
    lateinit var creativeId: RefStringConfigAdNetworksDetails
    lateinit var maxObject: RefGenericConfigAdNetworksDetails
    lateinit var googleObject: RefGenericConfigAdNetworksDetails

    init {
        obj?.let {
            if (it.has(adFormat)) {
                adConfig = it.optJSONObject(adFormat)
            }
        }
        parseAllFields()
    }

    fun getConfig() = adConfig

    fun parseCreativeId() {
        creativeId = RefStringConfigAdNetworksDetails(this.adConfig?.optJSONObject("crid"))
    }

    fun parseData() {
        data =
            RefStringConfigAdNetworksDetails(this.adConfig?.optJSONObject("data"))
    }

    fun parseDataTarget() {
        dataTarget = RefStringConfigAdNetworksDetails(this.adConfig?.optJSONObject("data_target"))
    }

    fun parseGoogleObject() {
        googleObject = RefGenericConfigAdNetworksDetails(this.adConfig?.optJSONObject("g_obj"))
    }

    fun parseMaxObject() {
        maxObject = RefGenericConfigAdNetworksDetails(this.adConfig?.optJSONObject("max_obj"))
    }

    /**
     * Subclasses can override this to parse more fields. It runs from this class's init block,
     * before a subclass's own property initializers, so an override must not rely on those
     * properties.
     */
    open fun parseAllFields() {
        parseMaxObject()
        parseGoogleObject()
        parseData()
        parseDataTarget()
        parseCreativeId()
    }

}
