/*
 * Builds the adapter that tracks a Bigo rewarded ad. Construction builds a FeatureFlowController
 * from the companion, made of a media-view tracker plus Bigo's two ad activity names. The init
 * block then loads the rewarded config and attaches the ad. The config is read again on every
 * load(), and attachAd creates a BigoAdWrapper only while that config is non-null. When the ad
 * activity shows, the player-data event is published and reportDisplayed starts the web-view event
 * tracker on that activity.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class BigoRewardedAdapter3(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(
    adNetworkParams,
    createHcConfig(adNetworkParams),
    false,
) {
    /**
     * Set in init and refreshed on each load. Wrapper creation in attachAd is gated on it being
     * non-null.
     */
    private var rewardedConfig: BigoRewardedConfig? = null

    init {
        // Config is loaded before attachAdWithInfo because attachAd skips the wrapper while it is
        // null.
        loadRewardedConfig()
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * The cast targets a non-null type, so a null or differently typed adapter object throws here
     * instead of being stored.
     */
    private fun loadRewardedConfig() {
        rewardedConfig =
            AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.BIGO_ADS,
                AdFormat.REWARDED,
            ) as BigoRewardedConfig
    }

    /**
     * Requires a non-null view, non-null extra data, a BaseAdInfo ad and a loaded config;
     * otherwise mediatedAd keeps its previous value. The config itself is not passed to the
     * wrapper.
     */
    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        if (adView != null && mediatorExtraData != null) {
            val adState = adNetworkParams.ad as? BaseAdInfo<Any>
            if (adState != null && rewardedConfig != null) {
                mediatedAd =
                    BigoAdWrapper(
                        adView,
                        features?.featuresParams?.displayActivityClassNameList,
                        AdFormat.REWARDED,
                        mediatorExtraData,
                        adState,
                        eventDispatcher,
                    )
            }
        }
    }

    /**
     * After base handling and the player-data event, the same activity goes to reportDisplayed to
     * start web-view tracking.
     */
    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
        reportDisplayed(activity)
    }

    /**
     * Does not call the base implementation. A non-null view goes straight to onAdDisplayed, and
     * null does nothing.
     */
    override fun setAdObject(view: Any?) {
        view?.let { onAdDisplayed(it) }
    }

    /**
     * Reloads the config after the base load, so a later attachAd sees the current value.
     */
    override fun load() {
        super.load()
        loadRewardedConfig()
    }

    /**
     * Starts eventTracker with the displayed source, the session controller as the JS flow and
     * onAdDisplayed as the function name. Params come from webViewAd and are null when webViewAd
     * is absent.
     */
    private fun reportDisplayed(from: Any?) {
        if (from == null) return
        eventTracker.start(
            WebViewExtractorParams(
                coroutineScope = this@BigoRewardedAdapter3.adNetworkParams.scope,
                reflectionId = AdObjectType.BIGO_REWARDED_WV,
                from = from,
                // 13 is used when the config has no md value
                md =
                    rewardedConfig
                        ?.wv
                        ?.md ?: 13,
                adNetworkClass = BigoRewardedAdapter3::class.java,
                jsWrapperFlow = sessionController,
                functionName = "onAdDisplayed",
                params =
                    webViewAd
                        ?.adParams
                        ?.apply {
                            // apply sets the VAST data type on the object that adParams returns
                            // and passes that same object on.
                            adDataType(AdDataType.VAST)
                        },
            ),
        )
    }

    companion object {
        /**
         * Called during superclass construction, so only the params passed in are available.
         */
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
         * A getter, so each access builds a new list holding the same two names.
         */
        val activityClassNames: List<String>
            get() =
                listOf(
                    "sg.bigo.ads.api.AdActivity",
                    "sg.bigo.ads.api.CompanionAdActivity",
                )

        /**
         * Uses a MediaViewVideoTracker with no dynamic poller config. Its stats key is the enum
         * name of its reflection id.
         */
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

    /**
     * Returns DO_NOT_WAIT for every ad handled by this adapter.
     */
    override fun getVerificationStatus(): VerificationStatus =
        VerificationStatus.DO_NOT_WAIT
}
