/*
 * Banner-format config that, during initDetails, also reads the "m_obj" child into a mediator
 * details object. getMediatorObject throws if called before that has run.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class BannerMediatorAdapter(obj: JSONObject?) : AdNetworkConfig3(obj, "banner") {
    private lateinit var mediatorObject: RefGenericConfigAdNetworksDetails

    fun setMediatorObject(j: RefGenericConfigAdNetworksDetails) {
        mediatorObject = j
    }

    override fun initDetails() {
        super.initDetails()
        loadMediatorObject()
    }

    fun getMediatorObject(): RefGenericConfigAdNetworksDetails {
        return mediatorObject
    }

    /**
     * A null configJson or a missing "m_obj" key builds the details from null.
     */
    fun loadMediatorObject() {
        val obj = configJson?.optJSONObject("m_obj")
        setMediatorObject(RefGenericConfigAdNetworksDetails(obj))
    }

}
