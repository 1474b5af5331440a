package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Reads the "obj" and "data" configuration details of an ad format from an ad network [JSONObject].
 */
open class AdDataConfig(obj: JSONObject?, adFormat: String) : AdFormatPlayerConfig(obj, adFormat) {

    lateinit var objDetails: RefGenericConfigAdNetworksDetails
    lateinit var dataDetails: RefStringConfigAdNetworksDetails
    var config: JSONObject? = JSONObject()
        private set

    /**
     * Unlike a missing entry, a present adFormat whose value is not an object also yields null
     * through optJSONObject.
     */
    init {
        // Null when the ad format has no entry
        config = obj?.let { _jsonObject ->
            if (_jsonObject.has(adFormat)) {
                _jsonObject.optJSONObject(adFormat)
            } else {
                null
            }
        }
        // Called from init while the object is still being built; an override of loadAll runs
        // before a subclass's own fields are initialised.
        loadAll()
    }

    fun loadDataDetails() {
        dataDetails = RefStringConfigAdNetworksDetails(config?.optJSONObject("data"))
    }

    fun loadObjDetails() {
        objDetails = RefGenericConfigAdNetworksDetails(config?.optJSONObject("obj"))
    }

    /**
     * Overrides that skip either loader leave objDetails or dataDetails uninitialised, and reading
     * them then throws.
     */
    open fun loadAll() {
        loadObjDetails()
        loadDataDetails()
    }
}
