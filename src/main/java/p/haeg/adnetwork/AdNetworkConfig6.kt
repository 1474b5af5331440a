/*
 * Holds per-ad-format reference settings read from JSON. The sub-object keyed by the format name
 * is selected, and its obj, wv, data and in_data sections each become a details object.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

open class AdNetworkConfig6(objConfig: JSONObject?, adFormat: String) : AdFormatPlayerConfig(objConfig, adFormat) {
    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var wv: RefGenericConfigAdNetworksDetails
    lateinit var data: RefStringConfigAdNetworksDetails
    lateinit var internalData: RefStringConfigAdNetworksDetails

    var config: JSONObject? = null


    init {

        // Starts empty so that a missing format key still leaves every section parsing from null
        // rather than failing.
        config = JSONObject()

        if (objConfig?.has(adFormat) == true) {
            // optJSONObject returns null if the key holds a non-object value, so config can end up
            // null here.
            config = objConfig.optJSONObject(adFormat)
        }

        loadAll()

    }

    /**
     * Open and called from init, so an override runs before subclass fields are initialized; it
     * must still set all four lateinit fields.
     */
    open fun loadAll() {
        loadObj()
        loadWv()
        loadData()
        loadInternalData()
    }

    fun loadData() {
        data = RefStringConfigAdNetworksDetails(config?.optJSONObject("data"))
    }

    fun loadInternalData() {
        internalData = RefStringConfigAdNetworksDetails(config?.optJSONObject("in_data"))
    }

    fun loadObj() {
        obj = RefGenericConfigAdNetworksDetails(config?.optJSONObject("obj"))
    }

    fun loadWv() {
        wv = RefGenericConfigAdNetworksDetails(config?.optJSONObject("wv"))
    }
}
