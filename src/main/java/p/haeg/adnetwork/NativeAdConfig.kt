/*
 * Configures the native format, whose key is "native" (NATIVE lowercased). After the base configs
 * load, it builds title and store-URL details from the "t_data" and "s_data" objects. Both fields
 * are lateinit, so reading them before loadAllConfigs runs throws.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class NativeAdConfig(obj: JSONObject?) :
    AdNetworkConfig5(obj, AdFormat.NATIVE.name.lowercase()) {


    lateinit var titleData: RefStringConfigAdNetworksDetails
    lateinit var storeURLData: RefStringConfigAdNetworksDetails

    override fun loadAllConfigs() {
        super.loadAllConfigs()
        parseTitleData()
        parseStoreUrlData()
    }
    fun parseStoreUrlData() {
        storeURLData = RefStringConfigAdNetworksDetails(getJson()?.optJSONObject("s_data"), "store_url", "", 7)
    }
    fun parseTitleData() {
        titleData = RefStringConfigAdNetworksDetails(getJson()?.optJSONObject("t_data"),"title", "", 7)

    }

}
