/*
 * Computes per-network high-CPM limits for interstitial and rewarded ads from three config
 * sources. updateConfig reads a feature flag, the SDK config and an A/B fallback config into
 * mutable fields. buildLimits turns one config item into a network-to-limit map, and
 * toLimitsOrNull turns an empty map into null. The A/B rule prefers the fallback config, the
 * publisher rule uses the SDK config, and the developer and dashboard rules always return null.
 * Until updateConfig has set featureFlag, every format counts as disabled and the A/B and
 * publisher rules return null.
 */
package com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import p.haeg.adnetwork.AdSdkLoaderRegistry
import p.haeg.adnetwork.AdSdkManager
import p.haeg.adnetwork.AppConfig

class HighCpmLimiter : AdSdkLoaderRegistry<HighCpmData.HighCpmLimit>() {

    @JvmField
    var featureFlag: HighCpmData.HighCpmFeatureFlag? = null
    @JvmField
    var sdkConfig: HighCpmData.HighCpmSdkConfig? = null
    @JvmField
    var fallbackSdkConfig: HighCpmData.HighCpmSdkConfig? = null


    /**
     * The format argument is ignored, so every format is blocked while publisher config is missing
     * or init has not succeeded.
     */
    override fun isFormatBlocked(adFormat: AdFormat): Boolean =
        AdSdkManager.publisherConfig == null || AdSdkManager.isInitNotSucceeded

    /**
     * Only interstitial and rewarded can be enabled, and a missing flag object or field counts as
     * disabled.
     */
    override fun isFormatEnabled(adFormat: AdFormat): Boolean {
        val enabled = when (adFormat) {
            AdFormat.INTERSTITIAL -> featureFlag?.highCpmInterstitial?.enabled
            AdFormat.REWARDED -> featureFlag?.highCpmRewarded?.enabled
            else -> null
        }
        return enabled ?: false
    }

    override fun isNetworkAllowed(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return true
    }

    /**
     * Only a strictly positive limit counts as configured. A missing map or entry reads as 0.0,
     * and so does the zero limit that buildLimits gives unlisted networks.
     */
    override fun isNetworkConfigured(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                val limit = interstitialMap?.get(adNetwork)
                val value = limit?.value ?: 0.0
                value > 0.0
            }

            AdFormat.REWARDED -> {
                val limit = rewardedMap?.get(adNetwork)
                val value = limit?.value ?: 0.0
                value > 0.0
            }

            else -> false
        }
    }

    override fun updateConfig() {
        // featureFlag is replaced only when "ff" is present, so an earlier flag survives
        // otherwise. sdkConfig is reassigned on every call. fallbackSdkConfig changes only when
        // both nested objects exist.
        AppConfig.blockListConfig.sdkSettings.optJSONObject("ff")?.let {
            featureFlag = HighCpmData.HighCpmFeatureFlag.fromJSONObject(it)
        }
        sdkConfig = HighCpmData.HighCpmSdkConfig.fromJSONObject(AppConfig.blockListConfig.sdkConfig)
        AppConfig.abTestingConfig.getRawConfig().optJSONObject("b")?.let {
            it.optJSONObject("f")?.let { fallback ->
                fallbackSdkConfig = HighCpmData.HighCpmSdkConfig.fromJSONObject(fallback)
            }
        }
    }

    // Listed networks get the configured limit and all others zero; without a list every network gets the limit.
    fun buildLimits(
        adFormat: AdFormat,
        input: HighCpmData.HighCpmItem?
    ): Map<AdSdk, HighCpmData.HighCpmLimit> {
        val result = mutableMapOf<AdSdk, HighCpmData.HighCpmLimit>()
        // An enabled value of null does not stop the build; only an explicit false does.
        if (!isFormatEnabled(adFormat) || input == null || input.enabled == false) return result
        val networks = getNetworksFor(adFormat)
        if (input.networks.isNullOrEmpty()) {
            networks.forEach { sdk ->
                result[sdk] =
                    HighCpmData.HighCpmLimit(
                        value = input.highCpmLimit,
                        currency = input.currency ?: "USD"
                    )
            }
        } else {
            // With networks A, B and C, list ["B"] and limit 2.5, the result is A=0.0, B=2.5 and
            // C=0.0. Listed names that getNetworksFor lacks are still added. Names for which
            // valueFrom returns null are skipped.
            networks.forEach { sdk ->
                result[sdk] = HighCpmData.HighCpmLimit(
                    value = 0.0,
                    currency = input.currency ?: "USD"
                )
            }
            input.networks.forEach { sdkRaw ->
                AdSdk.valueFrom(sdkRaw)?.let { sdk ->
                    result[sdk] = HighCpmData.HighCpmLimit(
                        value = input.highCpmLimit,
                        currency = input.currency ?: "USD"
                    )
                }
            }
        }
        return result
    }

    override fun abTestingFlowRules(adFormat: AdFormat): Map<AdSdk, HighCpmData.HighCpmLimit>? {
        when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                val limits =
                    toLimitsOrNull(adFormat, fallbackSdkConfig?.highCpmInterstitial)
                // A non-empty fallback map wins and sets the interstitial loaded flag before
                // returning.
                if (!limits.isNullOrEmpty()) {
                    getInterstitialLoadedFlag().set(true)
                    return limits
                }
                // An explicitly disabled item yields an empty map instead of null
                val interstitial = fallbackSdkConfig?.highCpmInterstitial
                // When the item is missing, or enabled is null but no networks result, the code
                // falls through to the final null.
                if (interstitial != null && interstitial.enabled == false) {
                    getInterstitialLoadedFlag().set(true)
                    return HashMap()
                }
            }

            AdFormat.REWARDED -> {
                val limits =
                    toLimitsOrNull(adFormat, fallbackSdkConfig?.highCpmRewarded)
                // The rewarded branch mirrors the interstitial one but sets the rewarded loaded
                // flag.
                if (!limits.isNullOrEmpty()) {
                    getRewardedLoadedFlag().set(true)
                    return limits
                }
                val rewarded = fallbackSdkConfig?.highCpmRewarded
                if (rewarded != null && rewarded.enabled == false) {
                    getRewardedLoadedFlag().set(true)
                    return HashMap()
                }
            }

            else -> Unit
        }
        return null
    }

    /**
     * Unlike the A/B rule, this rule sets no loaded flag and gives no empty map for a disabled
     * item; it returns null instead.
     */
    override fun publisherFlowRules(adFormat: AdFormat): Map<AdSdk, HighCpmData.HighCpmLimit>? =
        when (adFormat) {
            AdFormat.INTERSTITIAL ->
                toLimitsOrNull(adFormat, sdkConfig?.highCpmInterstitial)

            AdFormat.REWARDED ->
                toLimitsOrNull(adFormat, sdkConfig?.highCpmRewarded)

            else -> null
        }

    override fun developerFlowRules(adFormat: AdFormat): Map<AdSdk, HighCpmData.HighCpmLimit>? {

        return null
    }

    override fun integrationDashboardFlowRules(adFormat: AdFormat): Map<AdSdk, HighCpmData.HighCpmLimit>? {
        return null
    }

    fun toLimitsOrNull(
        adFormat: AdFormat,
        input: HighCpmData.HighCpmItem?
    ): Map<AdSdk, HighCpmData.HighCpmLimit>? {
        val limits = buildLimits(adFormat, input)
        // Turning an empty map into null means a disabled or empty item reads the same as having
        // no item at all.
        return if (limits.isEmpty()) null else limits
    }
}
