/*
 * Parses the rewarded section of a GAM config object into a tag config, a generic config and three
 * dynamic-poller sub-configs, and answers the AdSizeProvider values from a RicConfig over the same
 * object. The constructor narrows the working JSON to the rewarded section and then runs loadAll,
 * which calls the base load before the sub-parsers.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

internal class GamRewardedConfig(
    adMobObj: JSONObject?
) : AdNetworkBaseConfig(
    AdObjectType.GAM_REWARDED_CID,
    adMobObj,
    REWARDED_FIELD
), AdSizeProvider {

    /**
     * These fields must stay declared before init: Kotlin runs initializers in order, so moving
     * them below init would reset to null what loadAll stored.
     */
    var genericConfig: RefGenericConfigAdNetworksDetails? = null
    var epdpcConfig: RefDynamicPollerConfigAdNetworksDetails? = null
    var adpcConfig: RefDynamicPollerConfigAdNetworksDetails? = null
    var prebidEpdpcConfig: RefDynamicPollerConfigAdNetworksDetails? = null

    private val ricConfig: RicConfig = RicConfig(adMobObj, REWARDED_FIELD)

    init {
        // If the rewarded section is missing, the working json is left unchanged.
        if (adMobObj != null && adMobObj.optJSONObject(REWARDED_FIELD) != null) {
            this.json = adMobObj.optJSONObject(REWARDED_FIELD)
        }
        loadAll()
    }

    override fun loadAll() {
        super.loadAll()
        parseTag()
        parseObj()
        parseAdpc()
        parseEpdpc()
        parsePrebidEpdpc()
    }

    fun parseTag() {
        // Each parser reads one named sub-object of the working json, which is null when that key
        // is absent.
        val tagJson = json.optJSONObject(TAG_FIELD)
        this.jsonConfig = RefJsonConfigAdNetworksDetails(tagJson)
    }

    fun parseObj() {
        val objJson = json.optJSONObject(OBJ_FIELD)
        this.genericConfig = RefGenericConfigAdNetworksDetails(objJson)
    }

    fun parseAdpc() {
        val adpcJson = json.optJSONObject(ADPC_FIELD)
        this.adpcConfig = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(adpcJson)
    }

    fun parseEpdpc() {
        val epdpcJson = json.optJSONObject(EPDPC_FIELD)
        this.epdpcConfig = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(epdpcJson)
    }

    fun parsePrebidEpdpc() {
        val prebidJson = json.optJSONObject(PREBID_EPDPC_FIELD)
        this.prebidEpdpcConfig = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(prebidJson)
    }

    override fun getPreRiMd(): Int = ricConfig.getPreRiMd()
    override fun getLoadMd(): Int = ricConfig.getLoadMd()
    override fun getRiMd(): Int = ricConfig.getRiMd()

    companion object {
        private const val REWARDED_FIELD = "rewarded"
        private const val TAG_FIELD = "tag"
        private const val OBJ_FIELD = "obj"
        private const val ADPC_FIELD = "adpc"
        private const val EPDPC_FIELD = "epdpc"
        private const val PREBID_EPDPC_FIELD = "prebid_epdpc"
    }
}
