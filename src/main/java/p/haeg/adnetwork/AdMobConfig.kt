/*
 * configJson starts as an empty object and is replaced by the adFormat child when present;
 * optJSONObject gives null if that value is not an object. refConfig is then built from its
 * "w_b_r" child, and public init() can rerun this parse.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

open class AdMobConfig(adMobObj: JSONObject?, adFormat: String) {

    var refConfig: RefGenericConfigAdNetworksDetails? = null
    var configJson: JSONObject? = null

    init {
        configJson = JSONObject()
        if (adMobObj?.has(adFormat) == true) {
            configJson = adMobObj.optJSONObject(adFormat)
        }
        init()
    }

    private fun parseRefConfig() {
        refConfig = RefGenericConfigAdNetworksDetails(configJson?.optJSONObject("w_b_r"))
    }

    fun init() {
        parseRefConfig()
    }

}
