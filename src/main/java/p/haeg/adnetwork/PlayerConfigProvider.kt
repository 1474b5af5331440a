/*
 * Contract for objects that expose an AdNetworkConfig8 source and look up a nullable player
 * configuration by ad data type and owner.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.adformat.AdDataType

interface PlayerConfigProvider {
    val configSource: AdNetworkConfig8?
    fun getPlayerConfig(
        adDataType: AdDataType,
        type: PlayerConfigOwner
    ): RefPlayerConfigBase?
}
