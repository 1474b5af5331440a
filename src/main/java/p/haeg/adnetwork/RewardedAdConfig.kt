/*
 * Builds rewarded-ad settings from a network JSON object. The base class receives the
 * ADMOB_REWARDED_CID type, and init narrows json to the "rewarded" sub-object when one exists.
 * loadAll then parses the tag, obj, epdpc and adpc sub-objects of that json into their config
 * holders. The three timing values come from a RicConfig built from the full object, not from the
 * narrowed one.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

class RewardedAdConfig(adMobObj: JSONObject?) :
    AdNetworkBaseConfig(AdObjectType.ADMOB_REWARDED_CID, adMobObj, "rewarded"), AdSizeProvider {
    var genericConfig: RefGenericConfigAdNetworksDetails? = null
        private set
    var dynamicPollerConfig: RefDynamicPollerConfigAdNetworksDetails? = null
        private set
    private var adpcPollerConfig: RefDynamicPollerConfigAdNetworksDetails? = null
    /**
     * This initializer runs before the init block below, so ricConfig already exists when loadAll
     * runs.
     */
    private val ricConfig: RicConfig = RicConfig(adMobObj, "rewarded")
    init {
        if (adMobObj != null) {
            if (adMobObj.optJSONObject("rewarded") != null) {
                // When "rewarded" is absent, json keeps whatever value the base class gave it.
                json = adMobObj.optJSONObject("rewarded")
            }
        }
        loadAll()
    }

    override fun loadAll() {
        // The base fields load first, then each parser reads the narrowed json. A missing
        // sub-object passes null to its parser.
        super.loadAll()
        parseTagConfig()
        parseObjConfig()
        parseEpdpcConfig()
        parseAdpcConfig()
    }

    override fun getPreRiMd(): Int {
        return ricConfig.getPreRiMd()
    }

    override fun getLoadMd(): Int {
        return ricConfig.getLoadMd()
    }

    override fun getRiMd(): Int {
        return ricConfig.getRiMd()
    }

    private fun parseAdpcConfig() {
        val adcpJson = json?.optJSONObject("adpc")
        adpcPollerConfig = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(adcpJson)
    }

    private fun parseEpdpcConfig() {
        val epdpcJson = json?.optJSONObject("epdpc")
        dynamicPollerConfig = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(epdpcJson)
    }

    private fun parseObjConfig() {
        val objJson = json?.optJSONObject("obj")
        genericConfig = RefGenericConfigAdNetworksDetails(objJson)
    }

    private fun parseTagConfig() {
        val tagJson = json?.optJSONObject("tag")
        jsonConfig = RefJsonConfigAdNetworksDetails(tagJson)
    }
}
