/*
 * Holds the publisher's settings in a mutable builder. Each setter stores one value and returns
 * the same instance, so calls chain, and most getters read a value back unchanged. getAdFormats,
 * isApsEnabled, the two time-limited checks and getTimeLimitConfigs are derived instead;
 * getTimeLimitConfigs turns the per-network timeout maps into one config per full-screen format.
 * Nothing is validated or copied on the way in. PublisherConfigStore keeps this same instance, so
 * a change made after MibeFen.initialize is seen by whoever reads it from there.
 */
package com.mibefen.sdk.configuration

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * What the app hands MibeFen.initialize: its api key and its own settings for the engine's
 * features (full-screen formats, time limits, muting, excluded ad units and creatives, the networks it uses).
 */
class AHSdkConfiguration(val apiKey: String) {

    /**
     * blockDomains may be null as well as empty; a new configuration starts with isDebug false and
     * an empty list.
     */
    class AHSdkDebug(val isDebug: Boolean, val blockDomains: List<String>? = emptyList())

    private var debugConfig: AHSdkDebug? = AHSdkDebug(false)
    private var interstitialEnabled = true
    private var rewardedEnabled = true
    /**
     * A null map and an empty map both count as no limit for the time-limited checks and for
     * getTimeLimitConfigs.
     */
    private var timeLimits: Map<AdSdk, Long>? = null
    private var rewardedTimeLimits: Map<AdSdk, Long>? = null
    private var muteAutoPlaySound = false
    /**
     * These are sets, so adding the same ad unit or creative id twice keeps one entry.
     */
    private val excludedAdUnits: MutableSet<String> = HashSet()
    private val creativeIds: MutableSet<String> = HashSet()
    private var adNetworks: List<AdSdk>? = null
    private var adNetworkAdapterDescriptions: Map<AdSdk, Map<AdFormat, List<String>>>? = null

    fun getDebugConfig(): AHSdkDebug? = debugConfig

    fun setDebugConfig(debugConfig: AHSdkDebug?) = apply { this.debugConfig = debugConfig }

    fun isInterstitialEnabled() = interstitialEnabled

    fun setInterstitialEnabled(enabled: Boolean) = apply { interstitialEnabled = enabled }

    fun isRewardedEnabled() = rewardedEnabled

    fun setRewardedEnabled(enabled: Boolean) = apply { rewardedEnabled = enabled }

    fun getTimeLimits(): Map<AdSdk, Long>? = timeLimits

    fun setTimeLimits(limits: Map<AdSdk, Long>?) = apply { timeLimits = limits }

    fun isInterstitialTimeLimited() = !timeLimits.isNullOrEmpty()

    fun getRewardedTimeLimits(): Map<AdSdk, Long>? = rewardedTimeLimits

    fun setRewardedTimeLimits(limits: Map<AdSdk, Long>?) = apply { rewardedTimeLimits = limits }

    fun isRewardedTimeLimited() = !rewardedTimeLimits.isNullOrEmpty()

    /** Whether the app asks the engine to mute ads that play sound on their own. */
    fun j(): Boolean = muteAutoPlaySound

    fun setMuteAutoPlaySound(mute: Boolean) = apply { muteAutoPlaySound = mute }

    /**
     * Returns the live set, not a copy, so ids added later through addExcludedAdUnit show up in a
     * set obtained earlier.
     */
    fun getExcludedAdUnits(): Set<String> = excludedAdUnits

    fun addExcludedAdUnit(adUnitId: String) = apply { excludedAdUnits.add(adUnitId) }

    /** The creatives (GAM creative ids) that the app excludes from the engine's blocking. */
    fun getCreativeIds(): Set<String> = creativeIds

    fun addCreativeId(creativeId: String) = apply { creativeIds.add(creativeId) }

    fun adNetworks(): List<AdSdk>? = adNetworks

    /** The full-screen formats the app enables. */
    fun getAdFormats(): Array<AdFormat> =
        listOfNotNull(AdFormat.INTERSTITIAL.takeIf { interstitialEnabled }, AdFormat.REWARDED.takeIf { rewardedEnabled })
            .toTypedArray()

    /** Whether the app uses Amazon Publisher Services among its networks. */
    fun isApsEnabled(): Boolean = adNetworks?.contains(AdSdk.AMAZON) == true

    fun setAdNetworks(networks: List<AdSdk>?) = apply { adNetworks = networks }

    fun adNetworkAdapterDescriptions(): Map<AdSdk, Map<AdFormat, List<String>>>? = adNetworkAdapterDescriptions

    fun setAdNetworkAdapterDescriptions(descriptions: Map<AdSdk, Map<AdFormat, List<String>>>?) =
        apply { adNetworkAdapterDescriptions = descriptions }

    /**
     * The time limits set in code, per format, with the networks grouped by their timeout.
     */
    fun getTimeLimitConfigs(): Map<AdFormat, TimeLimitConfig> = buildMap {
        // Each format's map is grouped by its timeout narrowed to Int, and each distinct timeout
        // gets one appendConfig call with every network that shares it. For example {A: 5000, B:
        // 5000, C: 3000} gives 5000 with [A, B] and 3000 with [C]. A format whose map is null or
        // empty gets no entry.
        mapOf(AdFormat.INTERSTITIAL to timeLimits, AdFormat.REWARDED to rewardedTimeLimits).forEach { (format, limits) ->
            if (!limits.isNullOrEmpty()) {
                val config = TimeLimitConfig(format)
                limits.entries.groupBy({ it.value.toInt() }, { it.key })
                    .forEach { (timeout, sdks) -> config.appendConfig(timeout, sdks.toTypedArray()) }
                put(format, config)
            }
        }
    }
}
