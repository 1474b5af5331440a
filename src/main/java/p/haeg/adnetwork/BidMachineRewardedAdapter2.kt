/*
 * Builds the adapter that tracks a BidMachine rewarded ad inside a mediation flow. Construction
 * first calls the companion's createHcConfig, which packs the event bus, the scope, the mediator
 * SDK, the placement and a media-player tracker into a FeatureFlowController for the superclass.
 * The init block then attaches the ad reference. attachAd wraps the ad in MediatedAdWrapper2 only
 * when the view, the extra data and a BaseAdInfo ad are all present. onAdActivityDisplayed
 * publishes ON_AD_PLAYER_DATA_READY after the base handling.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class BidMachineRewardedAdapter2(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(
    adNetworkParams,
    createHcConfig(adNetworkParams),
    false,
) {
    init {
        // Runs from init, after the superclass is built, so attachAd can use adNetworkParams.
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    companion object {
        /**
         * Runs inside the superclass constructor's argument list, so it can use only the params
         * passed in and no instance state. The two VAST activity class names become the display
         * activity list, which attachAd later hands to the wrapper.
         */
        fun createHcConfig(adNetworkParams: AdNetworkParams): FeatureFlowController {
            val hcParams =
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.BID_MACHINE,
                    displayActivityClassNameList =
                        listOf(
                            "com.explorestack.iab.vast.activity.VastActivity",
                            "io.bidmachine.iab.vast.activity.VastActivity",
                        ),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.sdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    createPlayerConfig(adNetworkParams),
                )

            return FeatureFlowController(hcParams)
        }

        /**
         * Looks up the BID_MACHINE rewarded adapter object. If it is missing or is not an
         * AdNetworkConfigDetails, the safe cast yields null and no dynamic poller config reaches
         * PlayerParams.
         */
        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): MediaPlayerAdapter {
            val details =
                (AdSdkManager2.getDefaultInstance().getAdapterObject(
                    AdSdk.BID_MACHINE,
                    AdFormat.REWARDED,
                ) as? AdNetworkConfigDetails)?.playerPoller

            // The config's timeoutMS becomes maxDurationMS. The poller runs on the main
            // dispatcher, while player extraction runs on Default.
            val pollerConfig =
                details?.let {
                    PollerConfig(
                        initialDelayMS = it.initialDelayMS,
                        maxDurationMS = it.timeoutMS,
                        delayMultiplier = it.delayMultiplier,
                        coroutineScope = adNetworkParams.scope,
                        pollerDispatcher = Dispatchers.Main,
                        sharedPrefKeyForStats = "javaClassBm_Shared_Pref_key",
                        description = "javaClass",
                    )
                }

            return MediaPlayerAdapter(
                playerParams =
                    PlayerParams(
                        adSdk = AdSdk.BID_MACHINE,
                        adFormat = AdFormat.REWARDED,
                        adDataType = AdDataType.VAST,
                        coroutineScope = adNetworkParams.scope,
                        reflectionId = AdObjectType.BID_MACHINE_REWARDED_MEDIA_PLAYER,
                        playerExtractorDispatcher = Dispatchers.Default,
                        callbackDispatcher = Dispatchers.Main,
                        sharedPrefKeyForStats = null,
                        playerConfigOwner = PlayerConfigOwner.AD,
                        dynamicPollerParams = pollerConfig,
                    ),
            )
        }
    }

    /**
     * When any input is null or the ad is not a BaseAdInfo, mediatedAd keeps its previous value.
     * The cast to BaseAdInfo<Any> checks only the raw type.
     */
    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        if (adView != null && mediatorExtraData != null) {
            val adState = adNetworkParams.ad as? BaseAdInfo<Any>
            if (adState != null) {
                mediatedAd =
                    MediatedAdWrapper2(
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
     * Base handling runs before the player-data event is published with the displayed activity.
     */
    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun setAdObject(view: Any?) {
        super.setAdObject(view)
    }
}
