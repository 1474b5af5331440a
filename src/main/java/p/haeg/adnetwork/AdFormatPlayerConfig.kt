/*
 * Parses the player settings under the ad format's section of a JSON config into a map from owner
 * name to details, once, in the constructor. findPlayerConfig and getPlayerConfig only read that
 * map. When the player section is missing or unusable, they answer with a default
 * RefPlayerConfigBase.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.adformat.AdDataType
import org.json.JSONObject

open class AdFormatPlayerConfig(
    jsonObject: JSONObject?,
    adFormat: String?
) {
    // Configs that read their own section (GamConfig, AdMobBannerConfig) pass no format key.
    private val adFormat: String = adFormat.orEmpty()

    /**
     * mutableMapOf keeps insertion order, and that order decides which entry findPlayerConfig
     * falls back to.
     */
    private val playerDetailsByName: MutableMap<String, RefPlayerConfigAdNetworksDetails?> =
        mutableMapOf()

    init {
        val playerJsonDetails =
            jsonObject?.optJSONObject(adFormat)?.optJSONObject("player")
        if (playerJsonDetails != null) {
            try {
                val keys = playerJsonDetails.keys().asSequence().toList()
                // A player object whose only key is "base" is one shared config, stored under
                // "none". Otherwise each key is an owner: {"a":{..},"b":{..}} gives two entries.
                if (keys.size == 1 && keys.contains("base")) {
                    playerDetailsByName["none"] = parseDetails(playerJsonDetails)
                } else {
                    val iter = playerJsonDetails.keys()
                    while (iter.hasNext()) {
                        val key = iter.next()
                        playerDetailsByName[key] =
                            parseDetails(playerJsonDetails.optJSONObject(key))
                    }
                }
            } catch (t: Exception) {
                // A parse failure ends the loop, and entries stored before it stay in the map.
                t.ignore()
            }
        }
    }

    fun getPlayerConfig(adDataType: AdDataType): RefPlayerConfigBase {
        return findPlayerConfig(adDataType, PlayerConfigOwner.AD)
    }

    fun findPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        // An owner key that is present with a null value still wins here and yields the default
        // config, without trying the fallback.
        val localDetails = if (playerDetailsByName.containsKey(playerConfigOwner.configName)) {
            playerDetailsByName[playerConfigOwner.configName]
        } else {
            //fallback to first config
            playerDetailsByName.values.firstOrNull()
        }

        return localDetails?.getPlayerConfig(adDataType) ?: RefPlayerConfigBase()
    }

    fun getAdFormat(): String {
        return adFormat
    }

    @Throws(IllegalAccessException::class)
    fun parseDetails(playerJsonDetails: JSONObject?): RefPlayerConfigAdNetworksDetails? {
        val details = RefPlayerConfigAdNetworksDetails.fromJSONObject(playerJsonDetails)
        details?.setup()
        return details
    }
}
