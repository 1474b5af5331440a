/*
 * Resolves a player config once, when the object is built, by asking the shared SDK manager for
 * the adapter that matches the given SDK and format. Subclasses read the result through
 * playerConfig.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

abstract class PlayerConfigLoader(
    playerParams: PlayerParams
) {
    /**
     * Starts as a default RefPlayerConfigBase, so it is never null even when the lookup fails or
     * throws; only the init block can replace it.
     */
    var playerConfig: RefPlayerConfigBase = RefPlayerConfigBase()
        private set

    init {
        try {
            AdSdkManager2.getDefaultInstance()
                .getAdapterObject(playerParams.adSdk, playerParams.adFormat)
                ?.let { adapter ->
                    if (adapter is AdFormatPlayerConfig) {
                        // Only adapters that are AdFormatPlayerConfig can supply a player config; a null
                        // result keeps the default.
                        adapter.findPlayerConfig(
                            playerParams.adDataType,
                            playerParams.playerConfigOwner
                        )?.let { config ->
                            playerConfig = config
                        }
                    }
                }
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
        }
    }
}
