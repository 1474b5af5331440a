/*
 * Watches a myTarget interstitial. It builds a feature controller whose player muter tracks
 * ExoPlayer volume, and once the ad is attached it wraps it in a handler. On load it reports the
 * ad as validated on display. When the ad activity shows, it publishes player data for video
 * creatives, and it polls for the ad's WebView to store in the ad state. A config held in the
 * companion is loaded when the companion initializes and again on every load; it feeds the volume
 * tracker and the poller's timing and search depth.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class MyTargetInterstitialAdapter4(
    adNetworkParams: AdNetworkParams
) : AdBase(adNetworkParams, createController(adNetworkParams), false) {

    init {
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    private companion object{

        /**
         * A single value shared by every instance of this adapter, so a reload from any instance
         * changes what every other instance's poller reads.
         */
        var sharedConfig: InterstitialConfig3? = null

        /**
         * Runs once, when the class is first initialized, so the first controller built already
         * sees whatever config the manager held then.
         */
        init {
            loadSharedConfig()
        }

        private fun loadSharedConfig() {
            // The safe cast gives null when the stored object is of another type, and that leaves
            // the WebView poller below inactive.
            sharedConfig =
                AdSdkManager2.getDefaultInstance()
                    .getAdapterObject(AdSdk.MYTARGET, AdFormat.INTERSTITIAL) as? InterstitialConfig3
        }

        private fun createAdContent(
            adNetworkParams: AdNetworkParams,
        ): ExoPlayerVolumeTracker {
            // The tracker keeps the config reference current at creation. A later reload replaces
            // the companion field but not the object the tracker already holds.
            return ExoPlayerVolumeTracker(
                sharedConfig,
                PlayerParams(
                    adSdk = AdSdk.MYTARGET,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.MRAID,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.UNCACHEABLE,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = MyTargetInterstitialAdapter4::class.java.name,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }

        private fun createController(adNetworkParams: AdNetworkParams) =
            FeatureFlowController(
                featuresParams = FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.MYTARGET,
                    displayActivityClassNameList = listOf("com.my.target.common.MyTargetActivity"),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = createAdContent(adNetworkParams)
                )
            )

    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // Both inputs are needed to build the handler; if either is null, adHandler keeps its
        // previous value.
        if (adView == null || mediatorExtraData == null) return

        adHandler = MyTargetAdapter3(
            adObject = adView,
            classNameList = features?.featuresParams?.displayActivityClassNameList,
            adFormat = AdFormat.INTERSTITIAL,
            mediatorExtraData = mediatorExtraData,
            extractor = adNetworkParams.ad as MediaMetaDataExtractor,
            eventBus = eventDispatcher
        )
    }

    override fun load() {
        super.load()
        // The reload comes after the base load so that later WebView polls read the latest config;
        // the volume tracker keeps the config it was built with.
        loadSharedConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // A null eventsBridge skips the report. Otherwise the ad is reported with the reason
        // AD_VALIDATED_ON_DISPLAY.
        adNetworkParams.eventsBridge?.notifyAdAnalyzed(
            adNetworkParams.mediatorExtraData.getAdRef(),
            AdFormat.INTERSTITIAL,
            AdSdk.MYTARGET,
            adNetworkParams.mediatorExtraData.placementId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            adNetworkParams.publisherEventsBridge
        )

    }

    override fun onAdActivityDisplayed(
        activity: Activity
    ) {
        super.onAdActivityDisplayed(activity)
        if (activity != null) {
            (adHandler as? MyTargetAdapter3)?.extractor?.getFormat()?.let { format ->
                if (format == CreativeType.VIDEO)
                    eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, format)
            }
        }
    }

    override fun notifyAdView(view: Any) {
        super.notifyAdView(view)
        if(view != null) {
            // Each notified view starts a separate poll of its own.
            loadWebView(view)
        }
    }

    // Polls for the ad's WebView and hands it to the JS wrapper once found.
    private fun loadWebView(view: Any?) {
        // With no poller settings in the config, no search runs and this path never sets the
        // WebView.
        sharedConfig?.webViewDynamicPoller?.let { details ->
            AdPoller.create(
                PollerParams(
                    initialDelayMS = details.initialDelayMS,
                    maxDurationMS = details.timeoutMS,
                    delayMultiplier = details.delayMultiplier,
                    coroutineScope = adNetworkParams.scope,
                    "nm",
                    "nm"
                ), {
                    // A reflective search for a WebView under the given view, tagged with the
                    // myTarget MRAID WebView object type and passed the config's md value.
                    ReflectionSearch.findInstanceCached(
                        AdObjectType.MYTARGET_INTERSTITIAL_MRAID_WV,
                        WebView::class.java,
                        view,
                        sharedConfig?.webView?.md
                    )
                }, {
                    // Runs with the WebView the search found and stores it in the ad state.
                    adState.setWebView(it)
                }
            )
        }
    }
}
