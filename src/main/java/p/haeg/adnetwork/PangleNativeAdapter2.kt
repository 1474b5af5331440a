/*
 * Extends the "native" ad network config with two detail blocks read from the "j_data" and
 * "l_page" objects of the config. Both lateinit fields are set only in parseAllFields, after the
 * base parse, so they must not be read before it runs.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class PangleNativeAdapter2(obj: JSONObject) : AdNetworkConfig11(obj, "native") {

     lateinit var jsonData: RefJsonConfigAdNetworksDetails
    lateinit var landingPage: RefStringConfigAdNetworksDetails

    override fun parseAllFields() {
        super.parseAllFields()
        parseJsonConfig()
        parseLandingPageConfig()
    }

    private fun parseJsonConfig() {
        jsonData = RefJsonConfigAdNetworksDetails(getConfig()?.optJSONObject("j_data"))
    }

    private fun parseLandingPageConfig() {
        landingPage = RefStringConfigAdNetworksDetails(getConfig()?.optJSONObject("l_page"))
    }


}
