/*
 * Works out, for each ad format, which ad networks get a click threshold (a number of user clicks
 * and a minimum display time) and what values they get. updateConfig copies the feature flag, the
 * publisher SDK config and the fallback config out of AppConfig into three mutable fields. Every
 * rule method reads those fields, so it yields nothing until updateConfig has run. Only
 * INTERSTITIAL and REWARDED are handled, and other formats get false or null. publisherFlowRules
 * and abTestingFlowRules both go through filterThresholds, which wraps buildThresholdMap and turns
 * an empty map into null.
 */
package com.mibefen.sdk.engine.features.clickthreshold

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData.ClickThresholdFeatureFlag
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData.ClickThresholdGroups
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData.ClickThresholdItem
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData.ClickThresholdSdkConfig
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData.ClickThresholdSettingInfo
import p.haeg.adnetwork.AdSdkLoaderRegistry
import p.haeg.adnetwork.AdSdkManager
import p.haeg.adnetwork.AppConfig

class ClickThresholdFeature : AdSdkLoaderRegistry<ClickThresholdItem>() {

    @JvmField
    var featureFlag: ClickThresholdFeatureFlag? = null

    @JvmField
    var sdkConfig: ClickThresholdSdkConfig? = null

    @JvmField
    var fallbackSdkConfig: ClickThresholdSdkConfig? = null

    override fun updateConfig() {
        // featureFlag and fallbackSdkConfig keep their previous values when their JSON object is
        // missing, but sdkConfig is reassigned on every call.
        AppConfig.blockListConfig.sdkSettings.optJSONObject("ff")?.let {
            featureFlag = ClickThresholdFeatureFlag.fromJSONObject(it)
        }

        sdkConfig = ClickThresholdSdkConfig.fromJSONObject(AppConfig.blockListConfig.sdkConfig)

        // Fallback thresholds live under "b" -> "f" of the local settings
        AppConfig.abTestingConfig.getRawConfig().optJSONObject("b")?.optJSONObject("f")?.let {
            fallbackSdkConfig = ClickThresholdSdkConfig.fromJSONObject(it)
        }
    }

    override fun isNetworkAllowed(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                // A network is allowed unless its id appears in the unsupported list, so when no
                // feature flag is loaded every network passes for these two formats.
                return adNetwork.id !in (featureFlag?.clickThresholdInterstitial?.unsupportedAdNetworks ?: emptyList())
            }

            AdFormat.REWARDED -> {
                return adNetwork.id !in (featureFlag?.clickThresholdRewarded?.unsupportedAdNetworks ?: emptyList())
            }

            else -> return false
        }
    }

    override fun isFormatBlocked(adFormat: AdFormat): Boolean {
        // adFormat is ignored here, so every format is blocked alike until a publisher config
        // exists and init has succeeded.
        return AdSdkManager.publisherConfig == null || AdSdkManager.isInitNotSucceeded
    }

    override fun isFormatEnabled(adFormat: AdFormat): Boolean {
        when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                // A missing flag or missing format entry counts as disabled.
                return featureFlag?.clickThresholdInterstitial?.enabled ?: false
            }

            AdFormat.REWARDED -> {
                return featureFlag?.clickThresholdRewarded?.enabled ?: false
            }

            else -> return false
        }
    }

    override fun isNetworkConfigured(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return when (adFormat) {
            // A network counts as configured only with a positive click count, and an absent map
            // entry is read as 0, which gives false.
            AdFormat.INTERSTITIAL -> (getInterstitialMap()?.get(adNetwork)?.numberOfUserClicks ?: 0) > 0

            AdFormat.REWARDED -> (getRewardedMap()?.get(adNetwork)?.numberOfUserClicks ?: 0) > 0

            else -> false
        }
    }

    override fun integrationDashboardFlowRules(adFormat: AdFormat): Map<AdSdk, ClickThresholdItem>? = null
    override fun developerFlowRules(adFormat: AdFormat): Map<AdSdk, ClickThresholdItem>? = null

    override fun abTestingFlowRules(adFormat: AdFormat): Map<AdSdk, ClickThresholdItem>? = when (adFormat) {
        AdFormat.INTERSTITIAL -> {
            // A non-empty result marks interstitial as loaded. An explicitly disabled fallback
            // (enabled == false) also marks it loaded and returns an empty map instead of null.
            // When enabled is null or true but nothing matched, null is returned and the flag
            // stays unset.
            val result = filterThresholds(adFormat, fallbackSdkConfig?.clickThresholdInterstitial)
            if (result?.isEmpty() == false) {
                getInterstitialLoadedFlag().set(true)
                result
            } else {
                if (fallbackSdkConfig?.clickThresholdInterstitial?.enabled == false) {
                    getInterstitialLoadedFlag().set(true)
                    HashMap<AdSdk, ClickThresholdItem>()
                } else {
                    null
                }
            }
        }

        AdFormat.REWARDED -> {
            // Same decision as the interstitial branch, using the rewarded fallback groups and the
            // rewarded loaded flag.
            val result = filterThresholds(adFormat, fallbackSdkConfig?.clickThresholdRewarded)
            if (result?.isEmpty() == false) {
                getRewardedLoadedFlag().set(true)
                result
            } else {
                if (fallbackSdkConfig?.clickThresholdRewarded?.enabled == false) {
                    getRewardedLoadedFlag().set(true)
                    HashMap<AdSdk, ClickThresholdItem>()
                } else {
                    null
                }
            }
        }

        else -> {
            null
        }
    }

    override fun publisherFlowRules(adFormat: AdFormat): Map<AdSdk, ClickThresholdItem>? = when (adFormat) {
        AdFormat.INTERSTITIAL -> {
            filterThresholds(adFormat, sdkConfig?.clickThresholdInterstitial)
        }

        AdFormat.REWARDED -> {
            filterThresholds(adFormat, sdkConfig?.clickThresholdRewarded)
        }

        else -> {
            null
        }
    }

    /**
     * Maps an empty result to null, so callers can tell that there are no thresholds without
     * checking for emptiness.
     */
    fun filterThresholds(
        adFormat: AdFormat,
        groups: ClickThresholdGroups?
    ): Map<AdSdk, ClickThresholdItem>? {
        val map = buildThresholdMap(adFormat, groups)
        return if (map.isNotEmpty()) map else null
    }

    /**
     * Returns the feature-flag settings for the format, not the click groups, which come from
     * sdkConfig or fallbackSdkConfig.
     */
    fun getClickThresholdSettings(adFormat: AdFormat): ClickThresholdSettingInfo? =
        when (adFormat) {
            AdFormat.INTERSTITIAL -> featureFlag?.clickThresholdInterstitial
            AdFormat.REWARDED -> featureFlag?.clickThresholdRewarded
            else -> null
        }

    // Groups without networks apply to every network of the format; groups naming networks override them.
    fun buildThresholdMap(
        adFormat: AdFormat,
        input: ClickThresholdGroups?
    ): Map<AdSdk, ClickThresholdItem> {
        val thresholdMap = mutableMapOf<AdSdk, ClickThresholdItem>()
        // An enabled value of null counts as enabled; only an explicit false, a disabled format or
        // a null input yields an empty map.
        if (isFormatEnabled(adFormat) && input != null && input.enabled != false) {
            input.clicksGroups?.takeIf { it.isNotEmpty() }?.let { clicksGroups ->
                val applicableNetworks = getNetworksFor(adFormat)
                // Generic groups are written first so that network-specific groups below overwrite
                // them. For example, a generic group with 3 clicks followed by a group naming one
                // network with 5 clicks leaves that network at 5 and the rest at 3. Among several
                // generic groups, the last one wins, and a missing value defaults to 100.
                clicksGroups.filter { it.networks.isNullOrEmpty() }.forEach { group ->
                    applicableNetworks.forEach { network ->
                        thresholdMap[network] = ClickThresholdItem(
                            numberOfUserClicks = group.numberOfUserClicks ?: 100,
                            minDisplayTime = group.minDisplayTime ?: 100
                        )
                    }
                }
                clicksGroups.filter { !it.networks.isNullOrEmpty() }.forEach { group ->
                    val groupNetworks = (group.networks ?: emptyList()).mapNotNull { AdSdk.valueFrom(it) }
                    groupNetworks.forEach { network ->
                        thresholdMap[network] = ClickThresholdItem(
                            group.numberOfUserClicks ?: 100,
                            group.minDisplayTime ?: 100
                        )
                    }
                }
            }
        }
        // An empty map is returned rather than null; filterThresholds does that conversion.
        return thresholdMap
    }
}
