/*
 * Adds one extra detail block to the generic ad config reader, built from the "m_obj" entry of the
 * JSON after the base configs load.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

open class AdMobConfig2(adMobObj: JSONObject?, format: String) : AdConfigProvider(adMobObj, format) {

    var objDetails: RefGenericConfigAdNetworksDetails? = null

    override fun initConfigs() {
        super.initConfigs()
        loadObjDetails()
    }

    private fun loadObjDetails(){
        // optJSONObject gives null when "m_obj" is absent or not an object, and the details are
        // then built from null.
        objDetails = RefGenericConfigAdNetworksDetails(json.optJSONObject("m_obj"))
    }
}
