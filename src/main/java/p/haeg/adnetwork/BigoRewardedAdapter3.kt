package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

/**
 * Configures feature detection and display reporting for Bigo rewarded ads.
 */
internal class BigoRewardedAdapter3(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(
    adNetworkParams,
    createHcConfig(adNetworkParams),
    false,
) {
    private var rewardedConfig: BigoRewardedConfig? = null

    init {
        // Config is loaded before initAdView because setupAdView skips the wrapper while it is
        // null.
        loadRewardedConfig()
        initAdView(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    private fun loadRewardedConfig() {
        rewardedConfig =
            AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.BIGO_ADS,
                AdFormat.REWARDED,
            ) as BigoRewardedConfig
    }

    override fun setupAdView(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        if (adView != null && mediatorExtraData != null) {
            val adState = adNetworkParams.ad as? BaseAdInfo
            if (adState != null && rewardedConfig != null) {
                mediatedAd =
                    BigoAdWrapper(
                        adView,
                        findFeatureFlow()?.featuresParams?.activityClassNames,
                        AdFormat.REWARDED,
                        mediatorExtraData,
                        adState,
                        findEventBus(),
                    )
            }
        }
    }

    override fun onActivityReady(activity: Activity) {
        super.onActivityReady(activity)
        findEventBus().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
        // Display is reported only after the player-data event has been published.
        reportDisplayed(activity)
    }

    override fun onAdViewFound(view: Any?) {
        handleAdView(view)
    }

    override fun load() {
        super.load()
        // Reloaded after each load so reporting uses the current config.
        loadRewardedConfig()
    }

    private fun reportDisplayed(from: Any?) {
        // Nothing is reported without a source object.
        if (from == null) return
        findEventDispatcher().start(
            AdCallbackRequest(
                scope = this@BigoRewardedAdapter3.adNetworkParams.scope,
                type = AdObjectType.BIGO_REWARDED_WV,
                ad = from,
                // 13 is used when the config has no md value
                pluginVersionId =
                    rewardedConfig
                        ?.webViewDetails
                        ?.md ?: 13,
                callingClass = BigoRewardedAdapter3::class.java,
                session = adSession,
                methodName = "onAdDisplayed",
                params =
                    adViewController
                        ?.adParams
                        ?.apply {
                            // Mutates the shared adParams in place, so the VAST data type persists
                            // for other users of the same object.
                            dataType = AdDataType.VAST
                        },
            ),
        )
    }

    companion object {
        private fun createHcConfig(adNetworkParams: AdNetworkParams): FeatureFlowController {
            val hcParams =
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.BIGO_ADS,
                    activityClassNames,
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.sdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    createPlayerConfig(adNetworkParams),
                )

            return FeatureFlowController(hcParams)
        }

        /**
         * A getter, so each access builds a new list.
         */
        val activityClassNames: List<String>
            get() =
                listOf(
                    "sg.bigo.ads.api.AdActivity",
                    "sg.bigo.ads.api.CompanionAdActivity",
                )

        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): MediaViewVideoTracker =
            MediaViewVideoTracker(
                PlayerParams(
                    adSdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.BIGO_REWARDED_MEDIA,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = AdObjectType.BIGO_REWARDED_MEDIA.name,
                    playerConfigOwner = PlayerConfigOwner.AD,
                ),
            )
    }

    override val verificationStatus: VerificationStatus
        get() = VerificationStatus.DO_NOT_WAIT
}
