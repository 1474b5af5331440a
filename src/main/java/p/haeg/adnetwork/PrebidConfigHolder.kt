package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.adformat.AdDataType

/**
 * Wraps the mediator's prebid config and falls back to empty defaults while none is loaded.
 */
internal class PrebidConfigHolder(val adNetworkParams: AdNetworkParams) : PlayerConfigProvider {
    var prebidConfig: PlayerConfigProvider? = null
        private set

    init {
        loadConfig()
    }

    fun reload() {
        loadConfig()
    }

    /**
     * The unchecked cast throws if the adapter object for this SDK and format is not a
     * PlayerConfigProvider; a null result is kept, so the empty defaults are used.
     */
    private fun loadConfig() {
        prebidConfig = AdSdkManager2.getDefaultInstance().getAdapterObject(
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adFormat
        ) as PlayerConfigProvider?
    }

    /**
     * A new empty AdNetworkConfig8 is returned on each access while prebidConfig is null.
     */
    override val configSource: AdNetworkConfig8
        get() = prebidConfig?.configSource ?: AdNetworkConfig8()

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner,
    ): RefPlayerConfigBase {
        return prebidConfig?.getPlayerConfig(adDataType, playerConfigOwner)
            ?: RefPlayerConfigBase()
    }

}
