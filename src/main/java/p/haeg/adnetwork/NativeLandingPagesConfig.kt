/*
 * Reads four landing-page reference configs from the "native" section of a network config, each
 * from its own JSON key. Each lateinit field is set only by initDetails through its parse method.
 * Reading a field before initDetails runs throws UninitializedPropertyAccessException.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class NativeLandingPagesConfig(obj: JSONObject?) : AdNetworkConfig3(obj, "native") {
    lateinit var landingPageByCallToAction: RefGenericConfigAdNetworksDetails
    lateinit var landingPageByDescription: RefGenericConfigAdNetworksDetails
    lateinit var alternativeLandingPage: RefGenericConfigAdNetworksDetails
    lateinit var landingPageData: RefGenericConfigAdNetworksDetails

    override fun initDetails() {
        super.initDetails()
        parseLandingPageByCallToAction()
        parseLandingPageByDescription()
        parseAlternativeLandingPage()
        parseLandingPageData()
    }

    fun parseLandingPageData() {
        // A missing key or a null configJson still produces a details object, built from null.
        landingPageData =
            RefGenericConfigAdNetworksDetails(configJson?.optJSONObject("l_d"))
    }

    fun parseAlternativeLandingPage() {
        alternativeLandingPage =
            RefGenericConfigAdNetworksDetails(configJson?.optJSONObject("a_l_page"))
    }

    fun parseLandingPageByCallToAction() {
        landingPageByCallToAction =
            RefGenericConfigAdNetworksDetails(configJson?.optJSONObject("l_page"))
    }

    fun parseLandingPageByDescription() {
        landingPageByDescription =
            RefGenericConfigAdNetworksDetails(configJson?.optJSONObject("l_dpage"))
    }
}
