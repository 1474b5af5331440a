/*
 * Loads rewarded-interstitial settings. The init block narrows json to the "rewardedinterstitial"
 * entry when it is present. loadAll then runs the base loaders, followed by the "tag", "obj",
 * "adpc" and "epdpc" sections. Each loader passes whatever optJSONObject returns, null included,
 * to its details builder.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Configuration for the rewarded interstitial ad format.
 *
 * @param adMobObj A JSON object whose "rewardedinterstitial" entry holds the configuration.
 * @param reflectionId The reflection id passed to the base configuration.
 */
open class GamAdConfig constructor(adMobObj: JSONObject?,reflectionId: AdObjectType) :
    AdNetworkBaseConfig(reflectionId, adMobObj, "rewardedinterstitial") {

    lateinit var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
        private set

    lateinit var adpcPoller: RefDynamicPollerConfigAdNetworksDetails
        private set

    lateinit var objConfig: RefGenericConfigAdNetworksDetails
        private set

    init {
        // Without that entry, json keeps whatever the base constructor set.
        if (adMobObj?.optJSONObject("rewardedinterstitial") != null) {
            json = adMobObj.optJSONObject("rewardedinterstitial")
        }
        loadAll()
    }

    /**
     * Being final, subclasses cannot reorder these steps; super.loadAll runs first, and each
     * section reads the json chosen in init.
     */
    final override fun loadAll(){
        super.loadAll()
        loadTagConfig()
        loadObjConfig()
        loadAdpcPoller()
        loadEpdpcPoller()
    }

    fun loadAdpcPoller(){
        val adpc = json?.optJSONObject("adpc")
        adpcPoller = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(adpc)
    }

    fun loadEpdpcPoller(){
        val epdpc = json?.optJSONObject("epdpc")
        exoplayerDynamicPoller = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(epdpc)
    }

    fun loadObjConfig() {
        val objJson = json?.optJSONObject("obj")
        objConfig = RefGenericConfigAdNetworksDetails(objJson)
    }

    fun loadTagConfig() {
        val tagJson = json?.optJSONObject("tag")
        // Writes the inherited jsonConfig property rather than a field of this class.
        jsonConfig = RefJsonConfigAdNetworksDetails(tagJson)
    }
}
