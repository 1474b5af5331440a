/*
 * Rewarded-format network configuration. It adds an "rm" details holder to what AdNetworksConfig
 * loads, and answers the AdSizeProvider timing values from a separate RicConfig built over the
 * same JSON.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class RewardedConfigHolder(obj: JSONObject?) : AdNetworksConfig(obj, "rewarded"),
    AdSizeProvider {
    private val rewardedPrefs: RicConfig = RicConfig(obj, "rewarded")
    /**
     * Null until loadRewardedConfig runs, directly or through initConfigs. Only this class can set
     * it.
     */
    var rewardedConfig: RefStringConfigAdNetworksDetails? = null
        private set

    fun loadRewardedConfig() {
        rewardedConfig = RefStringConfigAdNetworksDetails(
            config.optJSONObject("rm")
        )
    }

    /**
     * Runs the base loaders first, then loadRewardedConfig, which reads the config object that the
     * base class exposes.
     */
    override fun initConfigs() {
        super.initConfigs()
        loadRewardedConfig()
    }

    override fun getPreRiMd(): Int = rewardedPrefs.getPreRiMd()

    override fun getLoadMd(): Int = rewardedPrefs.getLoadMd()

    override fun getRiMd(): Int = rewardedPrefs.getRiMd()
}
