/*
 * Builds a point-in-time report of ad-network state, feature flags and metadata, reading live
 * values from the SDK singletons and returning it as a JSONObject. collect() first builds one
 * AdNetwork per integrated network, looking up per-network values by the registry key in the
 * timerTracker, clickThresholdManager and highCpmLimiter maps. It then adds eight FeatureFlag
 * entries in a fixed order. Finally it nests Bl, Publisher, DebugInfo, Config and Sdk inside Meta.
 * Nothing is cached between calls, so each call reflects the current configuration.
 */
package com.mibefen.sdk.configuration.model.pimp

import p.haeg.adnetwork.AdSdkManager
import p.haeg.adnetwork.AdUtils
import p.haeg.adnetwork.AdapterRegistry
import p.haeg.adnetwork.AppConfig
import p.haeg.adnetwork.AppContext
import p.haeg.adnetwork.JsonBuilder
import p.haeg.adnetwork.JsonConvertible
import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.unity.mediation.AHUnityMediators
import org.json.JSONObject

data class PimpData(
    val adNetworks: List<AdNetwork>,
    val meta: Meta,
    val features: List<FeatureFlag>,
) : JsonConvertible {

    /**
     * The two lists go through putObjectList and meta through put, giving the top-level keys
     * adNetworks, meta and features.
     */
    override fun toJSON(): JsonBuilder {
        return JsonBuilder()
            .putObjectList("adNetworks", adNetworks)
            .put("meta", meta)
            .putObjectList("features", features)
    }

    companion object {
        /**
         * Collects the state of the registered ad networks, the feature flags
         * and the SDK, publisher and block list metadata.
         *
         * @return A [JSONObject] containing the collected PIMP data.
         */
        fun collect(): JSONObject {
            // A network absent from a tracker map gets 0 for tli and tlr and 0.0 for hcpmi and
            // hcpmr. ct_i and ct_r have no fallback and stay null.
            val adNetworks = mutableListOf<AdNetwork>()
            // The adNetworks list follows the registry's entry iteration order, and each entry's
            // key is the lookup key for every per-network map.
            for (adSdk in AdapterRegistry.instance.integratedAdnetworks.entries) {
                adNetworks.add(
                    AdNetwork(
                        id = adSdk.value.adSdk.id,
                        name = adSdk.value.adSdk.lowerCaseName,
                        support = adSdk.value.adapterStatus == AdapterStatus.COMPLETE,
                        tli = AdSdkManager.instance.timerTracker.getInterstitialMap()?.get(adSdk.key) ?: 0,
                        version = adSdk.value.currentVersion,
                        tlr = AdSdkManager.instance.timerTracker.getRewardedMap()?.get(adSdk.key) ?: 0,
                        ct_i = AdSdkManager.instance.clickThresholdManager.getInterstitialMap()?.get(adSdk.key),
                        ct_r = AdSdkManager.instance.clickThresholdManager.getRewardedMap()?.get(adSdk.key),
                        hcpmi = AdSdkManager.instance.highCpmLimiter.getInterstitialMap()?.get(adSdk.key)?.value ?: 0.0,
                        hcpmr = AdSdkManager.instance.highCpmLimiter.getRewardedMap()?.get(adSdk.key)?.value ?: 0.0,
                    )
                )
            }

            val featureFlags = mutableListOf<FeatureFlag>()
            // Each FeatureFlag takes a name, then a publisher-side or data-presence value, then
            // the component's own enablement for that format. For tlr the second value asks
            // whether the publisher config's ad formats include REWARDED.
            featureFlags.add(
                FeatureFlag(
                    "tlr",
                    AdUtils.arrayContains(AdSdkManager.instance.publisherConfig?.getAdFormats(), AdFormat.REWARDED),
                    AdSdkManager.instance.timerTracker.isFormatEnabled(AdFormat.REWARDED)
                )
            )
            featureFlags.add(
                FeatureFlag(
                    "tli",
                    AdUtils.arrayContains(AdSdkManager.instance.publisherConfig?.getAdFormats(), AdFormat.INTERSTITIAL),
                    AdSdkManager.instance.timerTracker.isFormatEnabled(AdFormat.INTERSTITIAL)
                )
            )
            // A null publisherConfig makes the aps flag's second value false. The third value
            // comes from the block list config, independent of the publisher config.
            val isApsEnabled: Boolean = AdSdkManager.instance.publisherConfig?.isApsEnabled() ?: false
            val isAAMEnabled = AppConfig.blockListConfig.isApsmEnabled
            featureFlags.add(
                FeatureFlag(
                    "aps",
                    isApsEnabled,
                    isAAMEnabled
                )
            )
            // The ltv flag always passes true as its second value, so only the block list setting
            // varies.
            val lifetimeValue = AppConfig.blockListConfig.isLtvEnabled
            featureFlags.add(
                FeatureFlag(
                    "ltv",
                    true,
                    lifetimeValue
                )
            )
            // ct_i reads the interstitial click threshold map while ct_r reads the rewarded map, so the
            // two first values can differ for the same manager.
            featureFlags.add(
                FeatureFlag(
                    "ct_i",
                    AdSdkManager.instance.clickThresholdManager.getInterstitialMap()?.isNotEmpty() ?: false,
                    AdSdkManager.instance.clickThresholdManager.isFormatEnabled(AdFormat.INTERSTITIAL)
                )
            )
            featureFlags.add(
                FeatureFlag(
                    "ct_r",
                    AdSdkManager.instance.clickThresholdManager.getRewardedMap()?.isNotEmpty() ?: false,
                    AdSdkManager.instance.clickThresholdManager.isFormatEnabled(AdFormat.REWARDED)
                )
            )
            // hcpmi and hcpmr follow the same split: interstitial map for hcpmi, rewarded map for
            // hcpmr.
            featureFlags.add(
                FeatureFlag(
                    "hcpmi",
                    AdSdkManager.instance.highCpmLimiter.getInterstitialMap()?.isNotEmpty() ?: false,
                    AdSdkManager.instance.highCpmLimiter.isFormatEnabled(AdFormat.INTERSTITIAL)
                )
            )
            featureFlags.add(
                FeatureFlag(
                    "hcpmr",
                    AdSdkManager.instance.highCpmLimiter.getRewardedMap()?.isNotEmpty() ?: false,
                    AdSdkManager.instance.highCpmLimiter.isFormatEnabled(AdFormat.REWARDED)
                )
            )

            // Bl combines the cached flag with two values read from blockListHolder; the holder's
            // bdTs value becomes the bdTs field.
            val accountEnabled: Boolean = AppConfig.blockListConfig.iscFlag.get()
            val accountType: String = AppConfig.instance.blockListHolder.getString("accountType")
            val bidAt: Long = AppConfig.instance.blockListHolder.getLong("bdTs")
            val bl = Bl(
                cached = accountEnabled,
                at = accountType,
                bdTs = bidAt,
            )
            // A null package name or version name becomes an empty string, but alsk keeps whatever
            // extractMediationKey returns, including null.
            val publisher = Publisher(
                bundleId = AppContext.instance.getAppPackageName() ?: "",
                pVer = AppContext.instance.getAppVersionName() ?: "",
                alsk = extractMediationKey(),
            )
            // The block domains are comma-joined, so a list of a.com and b.com gives
            // "a.com,b.com". A null publisherConfig, debug config or list gives "none", while an
            // empty list gives an empty string.
            val debugInfo = DebugInfo(
                blockAll = AdSdkManager.instance.isPrimaryFlagSet,
                enable = AdSdkManager.instance.isDebugMode,
                blockDomains = AdSdkManager.instance.publisherConfig?.getDebugConfig()?.blockDomains?.joinToString(",") ?: "none",
                reportAll = AdSdkManager.instance.isSecondaryFlagSet,
            )
            // ts falls back to 0 when config_ts is absent, because the ""
            // default does not parse.
            val config = Config(
                isExp = AdSdkManager.instance.isSampled,
                version = AppConfig.instance.sdkConfigHolder.getStringOrDefault("config_js", ""),
                ts = AppConfig.instance.sdkConfigHolder.getStringOrDefault("config_ts", "").toLongOrNull() ?: 0L,
            )
            // The class-loadability check means AHUnityMediators is only called when that class
            // can be loaded. Otherwise the branch yields null and the elvis turns it into "none".
            val unityVersion: String =
                if (AdUtils.isClassLoadable("com.mibefen.unity.mediation.AHUnityMediators")) {
                    AHUnityMediators.getUnityVersion()
                } else {
                    null
                } ?: "none"
            // sdkVersion is the literal written here and does not follow any build setting.
            // isFreshInstall mirrors isGeBlacklistAbsent.
            val sdk = Sdk(
                config = config,
                debugInfo = debugInfo,
                unityVersion = unityVersion,
                sdkVersion = "2.34.0",
                isFreshInstall = AdSdkManager.instance.isGeBlacklistAbsent,
            )
            // Schema() is built with its default version.
            val metaData = Meta(
                schema = Schema(),
                sdk = sdk,
                publisher = publisher,
                bl = bl
            )
            // The whole tree is serialized once, here, so any field added to a model must also be
            // written in that model's toJSON to appear in the result.
            return PimpData(
                adNetworks = adNetworks,
                meta = metaData,
                features = featureFlags
            ).toJSON().getJsonObject()
        }
    }
}
