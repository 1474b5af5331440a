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

/**
 * Snapshot of ad network state, feature flags and metadata; serialized as three keys, with
 * adNetworks and features as arrays.
 */
data class PimpData(
    val adNetworks: List<AdNetwork>,
    val meta: Meta,
    val features: List<FeatureFlag>,
) : JsonConvertible {

    override fun toJSON(): JsonBuilder {
        return JsonBuilder()
            .addList("adNetworks", adNetworks)
            .add("meta", meta)
            .addList("features", features)
    }

    companion object {
        /**
         * Collects the state of the registered ad networks, the feature flags
         * and the SDK, publisher and block list metadata.
         *
         * @return A [JSONObject] containing the collected PIMP data.
         */
        fun collect(): JSONObject {
            val adNetworks = mutableListOf<AdNetwork>()
            // One entry per registered adapter; the map key looks up the tracker, click threshold
            // and CPM limiter maps for that adapter.
            for (adSdk in AdapterRegistry.instance.getAdapters().entries) {
                // A network counts as enabled only when its adapter status is COMPLETE; missing
                // timer or CPM entries fall back to 0 and 0.0, while missing click thresholds stay
                // null.
                adNetworks.add(
                    AdNetwork(
                        id = adSdk.value.adSdk.id,
                        name = adSdk.value.adSdk.lowerCaseName,
                        isEnabled = adSdk.value.adapterStatus == AdapterStatus.COMPLETE,
                        timer = AdSdkManager.instance.timerTracker.getCurrentMap()?.get(adSdk.key) ?: 0,
                        adapterVersion = adSdk.value.currentVersion,
                        defaultTimer = AdSdkManager.instance.timerTracker.getDefaultMap()?.get(adSdk.key) ?: 0,
                        currentClickThresholds = AdSdkManager.instance.clickThresholdManager.getCurrentMap()?.get(adSdk.key),
                        defaultClickThresholds = AdSdkManager.instance.clickThresholdManager.getDefaultMap()?.get(adSdk.key),
                        currentCPMLimit = AdSdkManager.instance.highCpmLimiter.getCurrentMap()?.get(adSdk.key)?.value ?: 0.0,
                        defaultCPMLimit = AdSdkManager.instance.highCpmLimiter.getDefaultMap()?.get(adSdk.key)?.value ?: 0.0,
                    )
                )
            }

            val featureFlags = mutableListOf<FeatureFlag>()
            // Each flag pairs a first value with a second one; for tlr and tli the first is
            // whether the publisher config lists that ad format, false when there is no publisher
            // config.
            featureFlags.add(
                FeatureFlag(
                    "tlr",
                    AdUtils.arrayContains(AdSdkManager.instance.publisherConfig?.getAdFormats(), AdFormat.REWARDED),
                    AdSdkManager.instance.timerTracker.isEnabled(AdFormat.REWARDED)
                )
            )
            featureFlags.add(
                FeatureFlag(
                    "tli",
                    AdUtils.arrayContains(AdSdkManager.instance.publisherConfig?.getAdFormats(), AdFormat.INTERSTITIAL),
                    AdSdkManager.instance.timerTracker.isEnabled(AdFormat.INTERSTITIAL)
                )
            )
            val isApsEnabled: Boolean = AdSdkManager.instance.publisherConfig?.isApsEnabled() ?: false
            val isAAMEnabled = AppConfig.instance.getFeatureConfigWrapper().isAamEnabled()
            // The aps flag's second value comes from the AAM feature config, not from an APS
            // setting.
            featureFlags.add(
                FeatureFlag(
                    "aps",
                    isApsEnabled,
                    isAAMEnabled
                )
            )
            val lifetimeValue = AppConfig.instance.getFeatureConfigWrapper().isLtvEnabled()
            // The ltv flag's first value is always true; only its second value varies.
            featureFlags.add(
                FeatureFlag(
                    "ltv",
                    true,
                    lifetimeValue
                )
            )
            // ct_i reads the current click threshold map while ct_r reads the default map, so the
            // two first values can differ for the same manager.
            featureFlags.add(
                FeatureFlag(
                    "ct_i",
                    AdSdkManager.instance.clickThresholdManager.getCurrentMap()?.isNotEmpty() ?: false,
                    AdSdkManager.instance.clickThresholdManager.isEnabled(AdFormat.INTERSTITIAL)
                )
            )
            featureFlags.add(
                FeatureFlag(
                    "ct_r",
                    AdSdkManager.instance.clickThresholdManager.getDefaultMap()?.isNotEmpty() ?: false,
                    AdSdkManager.instance.clickThresholdManager.isEnabled(AdFormat.REWARDED)
                )
            )
            // hcpmi and hcpmr follow the same split: current map for interstitial, default map for
            // rewarded.
            featureFlags.add(
                FeatureFlag(
                    "hcpmi",
                    AdSdkManager.instance.highCpmLimiter.getCurrentMap()?.isNotEmpty() ?: false,
                    AdSdkManager.instance.highCpmLimiter.isEnabled(AdFormat.INTERSTITIAL)
                )
            )
            featureFlags.add(
                FeatureFlag(
                    "hcpmr",
                    AdSdkManager.instance.highCpmLimiter.getDefaultMap()?.isNotEmpty() ?: false,
                    AdSdkManager.instance.highCpmLimiter.isEnabled(AdFormat.REWARDED)
                )
            )

            val accountEnabled: Boolean = AppConfig.instance.getFeatureConfigWrapper().getAccountEnabled().get()
            val accountType: String = AppConfig.instance.blockListHolder.getString("accountType")
            val bidAt: Long = AppConfig.instance.blockListHolder.getLong("bdTs")
            val bl = Bl(
                accountEnabled = accountEnabled,
                accountType = accountType,
                bidAt = bidAt,
            )
            val publisher = Publisher(
                bundleId = AppContext.instance.getBundleId() ?: "",
                pVer = AppContext.instance.getAppVersion() ?: "",
                alsk = extractMediationKey(),
            )
            val debugInfo = DebugInfo(
                sdkInitialized = AdSdkManager.instance.isSdkInitialized(),
                testMode = AdSdkManager.instance.isDebugMode(),
                blockDomains = AdSdkManager.instance.publisherConfig?.getDebug()?.blockDomains?.joinToString(",") ?: "none",
                closeAdHandling = AdSdkManager.instance.isCloseAdHandlingEnabled(),
            )
            // toLong() throws NumberFormatException when config_ts is absent, because the ""
            // default does not parse.
            val config = Config(
                clConfig = AppConfig.instance.getClConfigWrapper().isClConfigEnabled(),
                configJs = AppConfig.instance.sdkConfigHolder.getStringOrDefault("config_js", ""),
                configTs = AppConfig.instance.sdkConfigHolder.getStringOrDefault("config_ts", "").toLong(),
            )
            // The class check runs before AHUnityMediators is touched, so builds without the Unity
            // mediation classes report "none" instead of failing to load it.
            val unityVersion: String =
                if (AdUtils.isClassLoadable("com.mibefen.unity.mediation.AHUnityMediators")) {
                    AHUnityMediators.getUnityVersion()
                } else {
                    null
                } ?: "none"
            // sdkVersion is a fixed literal and has to be kept in step with the release by hand.
            val sdk = Sdk(
                config = config,
                debugInfo = debugInfo,
                unityVersion = unityVersion,
                sdkVersion = "2.34.0",
                isFreshInstall = AdSdkManager.instance.isGeBlacklistAbsent(),
            )
            val metaData = Meta(
                schema = Schema(),
                sdk = sdk,
                publisher = publisher,
                bl = bl
            )
            // Serialized straight away, so callers only ever receive the JSON form.
            return PimpData(
                adNetworks = adNetworks,
                meta = metaData,
                features = featureFlags
            ).toJSON().build()
        }
    }
}
