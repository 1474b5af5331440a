/*
 * Wires AdColony rewarded ads into the shared ad-base flow. The constructor loads the AdColony
 * rewarded adapter config and then attaches the ad, so attachAd can build the
 * AdColonyInterstitialAd handler that load later delegates to. When the ad object is set, the
 * object is searched by reflection for an AdColonyInterstitial. If one is found, a poller looks
 * inside it for a WebView, hands the result to adState, and logs an extraction failure when none
 * turns up. A loaded ad is reported as validated on display rather than verified at load time.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.adcolony.sdk.AdColonyInterstitial
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AdColonyRewardedNetwork(adNetworkParams: AdNetworkParams) : AdBase(
    adNetworkParams,
    buildAdParams(adNetworkParams),
    false
) {

    /**
     * Set only by loadAdColonyConfig; attachAd and setAdObject read it, so reading it before init
     * has run throws an uninitialized-property error.
     */
    private lateinit var config: AdColonyRewardedAdapter

    init {
        // Runs first in init because the config must exist before anything attached afterwards
        // reads it.
        loadAdColonyConfig()
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    companion object {
        /**
         * Its result is passed to the superclass constructor before the instance exists, so it may
         * use only adNetworkParams; the single activity class name listed here is the one the
         * feature controller is told about.
         */
        fun buildAdParams(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.ADCOLONY,
                    listOf("com.adcolony.sdk.AdColonyInterstitialActivity"),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId
                )
            )
        }
    }

    override fun load() {
        adHandler.load()
    }

    /**
     * Nothing is checked at load; the ad is reported with the reason AD_VALIDATED_ON_DISPLAY, and
     * nothing is sent when eventsBridge is null.
     */
    override fun onAdLoaded(adObj: Any?) {
        adNetworkParams.eventsBridge?.notifyAdAnalyzed(
            adNetworkParams.mediatorExtraData.adRef,
            AdFormat.REWARDED,
            AdSdk.ADCOLONY,
            adNetworkParams.mediatorExtraData.adUnitId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            adNetworkParams.publisherEventsBridge
        )
    }

    /**
     * The unconditional cast throws if the manager returns null or an adapter of another type for
     * this SDK and format pair.
     */
    fun loadAdColonyConfig() {
        config =
            AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.ADCOLONY,
                AdFormat.REWARDED
            ) as AdColonyRewardedAdapter
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        adHandler = AdColonyInterstitialAd(
            adView,
            displayActivityClassNames,
            mediatorExtraData,
            CreativeIdExtractor(
                AdObjectType.ADCOLONY_REWARDED_DATA,
                config
            ),
            eventDispatcher
        )
    }


    override fun setAdObject(view: Any?) {
        super.setAdObject(view)
        ReflectionSearch.findInstanceOrNull(
            AdColonyInterstitial::class.java,
            view,
            config.getObjConfig().md
        )?.let {
            // Taken before polling starts so that a failed extraction can be logged with a
            // duration.
            val startTime = System.currentTimeMillis()
            val dynamicPollerConfig = config.getDynamicPollerConfig()

            // Polling timing comes from the dynamic poller config, and stats are kept under the
            // shared-preference key s0.
            AdPoller.create(
                dynamicPollerParams = PollerConfig(
                    initialDelayMS = dynamicPollerConfig.initialDelayMS,
                    maxDurationMS = dynamicPollerConfig.timeoutMS,
                    delayMultiplier = dynamicPollerConfig.delayMultiplier,
                    coroutineScope = adNetworkParams.scope,
                    sharedPrefKeyForStats = "s0",
                    description = "Adcolony Webview"
                ),

                content = {
                    ReflectionSearch.findInstanceCached(
                        AdObjectType.ADCOLONY_REWARDED_WEBVIEW,
                        WebView::class.java,
                        it,
                        config.getWebViewConfig().md
                    )
                },

                callback = { view ->
                    adState.setWebView(view)

                    if (view == null) {
                        // Logged only when polling ends without a WebView; the WebView config's md
                        // value is passed as an Int.
                        eventTracker.logExtractionFailure(
                            it,
                            config.getWebViewConfig().md.toInt(),
                            AdColonyRewardedNetwork::class.java,
                            "onAdDisplayed",
                            startTime - System.currentTimeMillis(),
                            adController?.adParams
                        )
                    }
                }
            )
        }
    }
}
