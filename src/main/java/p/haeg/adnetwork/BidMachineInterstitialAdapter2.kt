/*
 * Adapts BidMachine interstitials. The companion factory builds the FeatureFlowController during
 * the superclass constructor call, and it wires in a VAST MediaPlayerAdapter that serves as the
 * player muter. The init block then attaches the initial ad. attachAd wraps the view in a
 * MediatedAdWrapper2 that shares this adapter's event dispatcher. When the ad activity is
 * displayed, the adapter also announces that player data is ready.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class BidMachineInterstitialAdapter2(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter(adNetworkParams, createController(adNetworkParams), false) {

    /**
     * Runs after the superclass constructor, so the controller and the features built by
     * createController are already in place here.
     */
    init {
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // Both the view and the mediator data are required, and the controller state must be a
        // BaseAdInfo; otherwise mediatedAd is left unchanged.
        if (adView != null && mediatorExtraData != null) {
            (adNetworkParams.ad as? BaseAdInfo<Any>)?.let { adInfo ->
                mediatedAd =
                    MediatedAdWrapper2(
                        adView,
                        features?.featuresParams?.displayActivityClassNameList,
                        AdFormat.INTERSTITIAL,
                        mediatorExtraData,
                        adInfo,
                        eventDispatcher
                    )
            }
        }
    }

    /**
     * The superclass handling runs first, and only then is the player-data-ready event published
     * with the same activity.
     */
    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun setAdObject(adObject: Any?) {
        super.setAdObject(adObject)
    }

    companion object Factory {

        /**
         * Pollers are optional: when the BidMachine interstitial config is missing or has no
         * playerPoller, pollerParams is null and the player is built without dynamic polling.
         */
        fun createPlayer(adNetworkParams: AdNetworkParams): MediaPlayerAdapter {
            val adConfig =
                AdSdkManager2.getDefaultInstance().getAdapterObject(
                    AdSdk.BID_MACHINE,
                    AdFormat.INTERSTITIAL
                ) as? AdNetworkConfigDetails
            // The config's timeoutMS feeds maxDurationMS, and the poller runs on the main
            // dispatcher within the ad's coroutine scope.
            val pollerParams = adConfig?.playerPoller?.let {
                PollerParams(
                    initialDelayMS = it.initialDelayMS,
                    maxDurationMS = it.timeoutMS,
                    delayMultiplier = it.delayMultiplier,
                    coroutineScope = adNetworkParams.scope,
                    pollerDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = "javaClassBm_Shared_Pref_key",
                    description = "javaClass"
                )
            }
            // Player data is extracted on the Default dispatcher, and callbacks are delivered on
            // Main.
            return MediaPlayerAdapter(
                PlayerParams(
                    adSdk = AdSdk.BID_MACHINE,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.BID_MACHINE_INTERSTITIAL_MEDIA_PLAYER,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    null,
                    playerConfigOwner = PlayerConfigOwner.AD,
                    dynamicPollerParams = pollerParams
                )
            )
        }

        /**
         * Each call builds a new player, and that same instance becomes the controller's
         * playerMuter, so muting acts on the player this controller owns.
         */
        fun createController(adNetworkParams: AdNetworkParams): FeatureFlowController {
            val vastPlayer = createPlayer(adNetworkParams)
            // This activity class list is later read back through features in attachAd and handed
            // to MediatedAdWrapper2.
            val featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.BID_MACHINE,
                displayActivityClassNameList = listOf(
                    "com.explorestack.iab.vast.activity.VastActivity",
                    "io.bidmachine.iab.vast.activity.VastActivity"
                ),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.sdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = vastPlayer,
            )
            return FeatureFlowController(featuresParams)
        }
    }

}
