/*
 * Picks the section for one ad format out of an ad network JSON object and parses its "obj",
 * "data" and "wv" subsections into detail objects. The constructor settles config first and then
 * calls loadAll, so all three lateinit fields are set once construction ends.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Reads the "obj", "data" and "wv" configuration details of an ad format from an ad network [JSONObject].
 */
open class AdNetworkConfigReader(obj: JSONObject?, adFormat: String) : AdFormatPlayerConfig(obj, adFormat) {

    private var config: JSONObject? = JSONObject()
    lateinit var objDetails: RefGenericConfigAdNetworksDetails
    lateinit var dataDetails: RefStringConfigAdNetworksDetails
    lateinit var wvDetails: RefGenericConfigAdNetworksDetails

    init {
        // When obj is null or lacks the format key, config keeps its empty JSONObject, so every
        // subsection lookup yields null. A key whose value is not an object sets config to null,
        // with the same outcome.
        obj?.let { _jsonObject ->
            if (_jsonObject.has(adFormat)) {
                config = _jsonObject.optJSONObject(adFormat)
            }
        }
        loadAll()
    }

    fun loadDataDetails() {
        dataDetails = RefStringConfigAdNetworksDetails(
            config?.optJSONObject(
                "data"
            )
        )
    }

    fun loadObjDetails() {
        objDetails = RefGenericConfigAdNetworksDetails(
            config?.optJSONObject(
                "obj"
            )
        )
    }

    fun loadWvDetails() {
        wvDetails = RefGenericConfigAdNetworksDetails(
            config?.optJSONObject(
                "wv"
            )
        )
    }

    fun loadAll() {
        loadObjDetails()
        loadDataDetails()
        loadWvDetails()
    }
}
