/*
 * Extends AdDataConfig so that loadAll also builds an ExoPlayer object section from "ex_obj" and a
 * dynamic poller config from "ex_dpc".
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

open class ExoplayerConfig(configJson: JSONObject?, adFormat: String) :
    AdDataConfig(configJson, adFormat) {

    /**
     * Both lateinit fields throw UninitializedPropertyAccessException if read before loadAll has
     * run.
     */
    lateinit var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails

    lateinit var exoplayer: RefGenericConfigAdNetworksDetails

    override fun loadAll() {
        super.loadAll()
        parseDynamicPollerConfig()
        parseExoplayerConfig()
    }

    fun parseExoplayerConfig() {
        exoplayer = RefGenericConfigAdNetworksDetails(config?.optJSONObject("ex_obj"))
    }

    fun parseDynamicPollerConfig() {
        exoplayerDynamicPoller = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(config?.optJSONObject("ex_dpc"))
    }
}
