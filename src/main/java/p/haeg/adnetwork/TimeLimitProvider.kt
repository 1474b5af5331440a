/*
 * Builds per-network timeout maps (AdSdk to seconds) for the interstitial and rewarded formats
 * from several sources: the manager's timeLimitConfigs, the publisher config, and the "tli"/"tlr"
 * JSON objects in remote SDK config. parseTimeLimitConfig turns a JSON rule list into a
 * TimeLimitConfig, and invertTimeouts flattens its timeout-to-networks map into a
 * network-to-timeout map. Reading timeouts has side effects: the read methods set the inherited
 * loaded flags, and publisherFlowRules sets timeoutUsed, which updateConfig resets.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.TimeLimitConfig
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class TimeLimitProvider : AdSdkLoaderRegistry<Int>() {
    /**
     * updateConfig swaps in a new AtomicBoolean instead of clearing this one, so code still
     * holding the old instance keeps seeing its old value.
     */
    @JvmField
    var timeoutUsed = AtomicBoolean(false)
    override fun updateConfig() {
        timeoutUsed = AtomicBoolean(false)
    }

    /**
     * Returns null when the format is disabled, has no config entry, or yields an empty map, so
     * callers never receive an empty map here.
     */
    override fun integrationDashboardFlowRules(adFormat: AdFormat): Map<AdSdk, Int>? {
        if (!AdSdkManager.instance.isFormatEnabled(adFormat)) {
            return null
        }
        if(AdSdkManager.instance.timeLimitConfigs.isEmpty()) {
            return null
        }
        if(!AdSdkManager.instance.timeLimitConfigs.containsKey(adFormat)) {
            return null
        }
        val timeLimitConfig = AdSdkManager.instance.timeLimitConfigs[adFormat]
        val timeoutMap = invertTimeouts(timeLimitConfig?.timeLimitInSeconds, getNetworksFor(adFormat))
        if (timeoutMap.isNotEmpty()) {
            return timeoutMap
        }
        return null
    }

    /**
     * A network is allowed only for interstitial or rewarded, and only when it is absent from that
     * format's block list.
     */
    override fun isNetworkAllowed(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> !AppConfig.blockListConfig.usanSdks.contains(adNetwork)
            AdFormat.REWARDED -> !AppConfig.blockListConfig.fcrSdks.contains(adNetwork)
            else -> false
        }
    }

    /**
     * A network counts as configured only when the inherited map for the format holds a timeout
     * above zero for it; a missing entry or a 0 entry both give false.
     */
    override fun isNetworkConfigured(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                val map = getInterstitialMap()
                val timeout = map?.get(adNetwork)
                (timeout ?: 0) > 0
            }

            AdFormat.REWARDED -> {
                val map = getRewardedMap()
                val timeout = map?.get(adNetwork)
                (timeout ?: 0) > 0
            }

            else -> {
                false
            }
        }
    }

    override fun isFormatBlocked(adFormat: AdFormat): Boolean {
        // With no publisher config or a failed init, the format is treated as blocked.
        if (AdSdkManager.instance.publisherConfig != null && !AdSdkManager.instance.isInitNotSucceeded) {
            return !AdUtils.isConfigBlocking(
                AdSdkManager.instance.publisherConfig,
                adFormat
            )
        }
        return true
    }

    override fun isFormatEnabled(adFormat: AdFormat): Boolean {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> AppConfig.blockListConfig.isFcEnabled
            AdFormat.REWARDED -> AppConfig.blockListConfig.isFcrEnabled
            else -> false
        }
    }

    /**
     * A non-empty "tli" result marks interstitial as loaded and is returned. Otherwise an explicit
     * "e": false also marks it loaded but returns an empty map. Any other case returns null and
     * leaves the flag alone, including an enabled config with no usable rules.
     */
    fun readInterstitialTimeouts(): Map<AdSdk, Int>? {
        val sdkConfig = AppConfig.sdkConfig.getJsonObject()
        val timeoutMap = getTimeoutsFromJson(AdFormat.INTERSTITIAL, sdkConfig)
        if (timeoutMap.isNotEmpty()) {
            getInterstitialLoadedFlag().set(true)
            return timeoutMap
        } else {
            val tliConfig = AppConfig.sdkConfig.getJsonObject()?.optJSONObject("tli")
            if (tliConfig?.takeIf { it.has("e") }?.getBoolean("e") == false) {
                getInterstitialLoadedFlag().set(true)
                return HashMap()
            }
        }
        return null
    }

    /**
     * Same as the interstitial reader, but uses the "tlr" key and the rewarded flag.
     */
    fun readRewardedTimeouts(): Map<AdSdk, Int>? {
        val sdkConfig = AppConfig.sdkConfig.getJsonObject()
        val timeoutMap = getTimeoutsFromJson(AdFormat.REWARDED, sdkConfig)
        if (timeoutMap.isNotEmpty()) {
            getRewardedLoadedFlag().set(true)
            return timeoutMap
        } else {
            val tlrConfig = AppConfig.sdkConfig.getJsonObject()?.optJSONObject("tlr")
            if (tlrConfig?.takeIf { it.has("e") }?.getBoolean("e") == false) {
                getRewardedLoadedFlag().set(true)
                return HashMap()
            }
        }
        return null
    }

    fun hasInterstitialTimeouts(): Boolean {
        val timeouts = getInterstitialMap()
        return !timeouts.isNullOrEmpty()
    }

    fun hasMultipleInterstitialTimeouts(): Boolean {
        // Counts distinct timeout values. For example, {A=5, B=5, C=10} gives 2, so the result is
        // true; a null map counts as 0.
        val timeouts = getInterstitialMap()?.values?.distinct()?.size ?: 0
        return timeouts > 1
    }

    fun hasRewardedTimeouts(): Boolean {
        val timeouts = getRewardedMap()
        return !timeouts.isNullOrEmpty()
    }

    fun hasMultipleRewardedTimeouts(): Boolean {
        val timeouts = getRewardedMap()?.values?.distinct()?.size ?: 0
        return timeouts > 1
    }

    /**
     * Entries print as NAME=seconds, and a null map prints "None"; trimIndent strips the shared
     * leading indentation of the template.
     */
    override fun toString(): String {
        val interstitial = getInterstitialMap()?.let {
            it.entries.joinToString(", ") { "${it.key.name}=${it.value}" }
        } ?: "None"
        val rewarded = getRewardedMap()?.let {
            it.entries.joinToString(", ") { "${it.key.name}=${it.value}" }
        } ?: "None"
        return """
        Interstitial Timeouts: $interstitial
        Rewarded Timeouts: $rewarded
    """.trimIndent()
    }

    override fun publisherFlowRules(adFormat: AdFormat): Map<AdSdk, Int>? {
        val remoteConfig = AppConfig.blockListConfig
        // Reads the block-list config's sdkConfig, not AppConfig.sdkConfig as the abTesting path
        // does.
        val timeoutMap = getTimeoutsFromJson(adFormat, remoteConfig.sdkConfig)
        if (timeoutMap.isNotEmpty()) {
            timeoutUsed.set(true)
            return timeoutMap
        }
        return null
    }

    override fun abTestingFlowRules(adFormat: AdFormat): Map<AdSdk, Int>? {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> readInterstitialTimeouts()
            AdFormat.REWARDED -> readRewardedTimeouts()
            else -> null
        }
    }

    /**
     * Returns null when there is no publisher config, no entry for the format, or an empty
     * inverted map.
     */
    override fun developerFlowRules(adFormat: AdFormat): Map<AdSdk, Int>? {
        val timeLimitConfig = AdSdkManager.instance.publisherConfig?.getTimeLimitConfigs()
        if (timeLimitConfig.isNullOrEmpty() || !timeLimitConfig.containsKey(adFormat)) {
            return null
        }
        val timeoutMap = invertTimeouts(AdSdkManager.instance.publisherConfig?.getTimeLimitConfigs()?.get(adFormat)?.timeLimitInSeconds, getNetworksFor(adFormat))
        if(timeoutMap.isNotEmpty()) {
            return timeoutMap
        }
        return null
    }

    fun getTimeoutsFromJson(adFormat: AdFormat, sdkConfig: JSONObject?): Map<AdSdk, Int> {
        // "tli" selects interstitial rules and "tlr" selects rewarded rules.
        val tlConfigKey = when (adFormat) {
            AdFormat.INTERSTITIAL -> "tli"
            AdFormat.REWARDED -> "tlr"
            else -> ""
        }

        val parsedConfig = parseTimeLimitConfig(adFormat, tlConfigKey, sdkConfig)
        return invertTimeouts(parsedConfig?.timeLimitInSeconds, getNetworksFor(adFormat))
    }

    fun parseTimeLimitConfig(
        adFormat: AdFormat,
        configKey: String,
        sdkConfig: JSONObject?
    ): TimeLimitConfig? {
        // Yields null unless the object exists and its "e" flag reads as true.
        return sdkConfig
            ?.optJSONObject(configKey)
            ?.takeIf { it.optBoolean("e") }
            ?.let { tliJson ->
                val config = TimeLimitConfig(adFormat)
                val jsonArray = tliJson.optJSONArray("tl")
                val length = jsonArray?.length() ?: 0
                for (i in 0 until length) {
                    // Entries in "tl" that are not JSON objects are skipped.
                    val currentRule = jsonArray?.optJSONObject(i) ?: continue
                    val timeout = currentRule.optInt("t", 0)
                    val jsonNetworksArray = currentRule.optJSONArray("n")
                    // Ids that are missing or not integers become -1 and are dropped. For example,
                    // "n": [3, "x"] keeps only 3, and a rule with no "n" passes an empty network
                    // array.
                    val networks = jsonNetworksArray?.let { networksArray ->
                        val size = networksArray.length()
                        val list = IntArray(size)
                        for (j in 0 until size) {
                            list[j] = networksArray.optInt(j, -1)
                        }
                        list.filter { it != -1 }
                    } ?: emptyList<Int>()
                    config.appendConfig(
                        timeout,
                        AdSdk.valueFrom(networks.toIntArray()).toTypedArray()
                    )
                }
                config
            }
    }

    // Timeouts with an empty network list apply to the default networks; explicitly listed networks override them.
    fun invertTimeouts(
        originalMap: Map<Int, List<AdSdk>>?,
        defaultAdSdkList: List<AdSdk>
    ): Map<AdSdk, Int> {
        // The first pass applies empty-list (default) timeouts to every default network, and the
        // second writes explicit ones over them. For example, {10: [], 5: [A]} with defaults [A,
        // B] gives A=5, B=10. If several timeouts list the same network, the last one iterated
        // wins.
        val invertedMap = mutableMapOf<AdSdk, Int>()
        originalMap?.let { map ->
            map.filter {
                it.value.isEmpty()
            }.forEach { (timeout, _) ->
                defaultAdSdkList.forEach { adSdk ->
                    invertedMap[adSdk] = timeout
                }
            }
        }
        originalMap?.let { map ->
            map.filter {
                it.value.isNotEmpty()
            }.forEach { (timeout, adSdkList) ->
                adSdkList.forEach { adSdk ->
                    invertedMap[adSdk] = timeout
                }
            }
        }
        return invertedMap
    }
}
