/*
 * Tracks BidMachine interstitials. The companion builds an interstitial FeatureFlowController that
 * lists two BidMachine full-screen activity classes. The init block loads the BidMachine
 * interstitial config and then attaches the ad, and attachAd wraps the ad object in a
 * MediatedAdWrapper2. On load and on display, dispatchCallback starts the event tracker with
 * web-view extractor params built partly from that config. When the load callback yields no web
 * view, the events bridge reports the ad with reason AD_VALIDATED_ON_DISPLAY.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BidMachineInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    AdBase(adNetworkParams, createInterstitialConfig(adNetworkParams), false) {

    /**
     * Re-read on every load. It stays null if the default manager returns something other than
     * AdNetworkConfigDetails, and then dispatchCallback falls back to an md of 0.
     */
    internal var bidMachineConfig: AdNetworkConfigDetails? = null

    companion object {
        /**
         * Runs before the instance exists, as an argument to AdBase's constructor. The listed
         * class names reach the controller and later the ad wrapper as classNameList.
         */
        fun createInterstitialConfig(adNetworkParams: AdNetworkParams) = FeatureFlowController(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.BID_MACHINE,
                displayActivityClassNameList = listOf(
                    "com.explorestack.iab.mraid.MraidActivity",
                    "io.bidmachine.rendering.ad.fullscreen.FullScreenActivity"
                ),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = EmptyDataListener()
            )
        )
    }

    init {
        // The config is loaded before attaching, so callbacks that follow already see
        // bidMachineConfig.
        loadBidMachineConfig()
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // If either argument is null, adHandler is left unchanged. The wrapper is built only when
        // adNetworkParams.ad is a BaseAdInfo, which also serves as its extractor.
        if (adView == null || mediatorExtraData == null) return
        (adNetworkParams.ad as? BaseAdInfo<Any>)?.let {
            adHandler = MediatedAdWrapper2(
                adObject = adView,
                classNameList = features?.featuresParams?.displayActivityClassNameList,
                adFormat = AdFormat.INTERSTITIAL,
                mediatorExtraData = mediatorExtraData,
                extractor = it,
                eventBus = eventDispatcher
            )
        }
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // No result handling is needed when the ad is displayed
        dispatchCallback(activity, "onAdDisplayed") {}
    }

    override fun load() {
        super.load()
        // Refreshes the config after the base load so that later extraction uses the current md
        // value.
        loadBidMachineConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        dispatchCallback(adNetworkView, "onAdLoaded") {
            // A null result means no web view was extracted for the loaded ad. The ad is then
            // reported as not verified, with the reason that it is validated on display instead.
            if (it == null) {
                adNetworkParams.eventsBridge?.notifyAdAnalyzed(
                    adNetworkParams.mediatorExtraData.getAdRef(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.BID_MACHINE,
                    adNetworkParams.mediatorExtraData.placementId,
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    adNetworkParams.publisherEventsBridge
                )
            }
        }
    }

    fun loadBidMachineConfig() {
        bidMachineConfig =
            AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? AdNetworkConfigDetails
    }

    fun dispatchCallback(
        from: Any?,
        callbackName: String,
        resultCallback: (WebView?) -> Unit
    ) {
        // Does nothing for a null source. The tracker receives the callback name and this class,
        // and adState serves as the JS wrapper flow.
        from ?: return
        eventTracker.start(
            WebViewExtractorParams(
                coroutineScope = adNetworkParams.scope,
                reflectionId = AdObjectType.BID_MACHINE_INTERSTITIAL_WV,
                from = from,
                md = bidMachineConfig?.wv?.md ?: 0,
                jsWrapperFlow = adState,
                adNetworkClass = BidMachineInterstitialAdapter::class.java,
                functionName = callbackName,
                params = adController?.adParams,
                resultCallback = resultCallback
            )
        )
    }
}
