/*
 * Rewarded BidMachine adapter built on AdBase. The constructor loads the BidMachine rewarded
 * config and attaches the ad with its mediation info, and each load() reloads that config. When
 * the ad loads or its activity is displayed, runOnWebView starts a WebView extraction through
 * eventTracker, using the config's md value and the current ad state. The companion builds the
 * FeatureFlowController passed to the base constructor, naming the two full-screen activity
 * classes to watch and using EmptyDataListener as the player muter.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BidMachineRewardedAdapter(adNetworkParams: AdNetworkParams) : AdBase(adNetworkParams, buildAdapterParams(adNetworkParams), false) {

    /**
     * Set by loadConfig. It stays null when the manager returns anything other than
     * AdNetworkConfigDetails, and runOnWebView then falls back to an md of 0.
     */
    private var bidMachineConfig: AdNetworkConfigDetails? = null

    init {
        // Loaded at construction and again on every load(), so extraction always reads the
        // manager's latest config.
        loadConfig()
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    /**
     * Does nothing when the mediation info or the ad object is null, or when the params' ad is not
     * a BaseAdInfo. Otherwise, adHandler wraps the ad as a rewarded ad, using that ad info as
     * extractor and the display activity names from the features params.
     */
    override fun attachAd(adObject: Any?, mediatorExtraData: AdInstanceInfo?) {
        val mediatorExtraData = mediatorExtraData ?: return
        val adObject = adObject ?: return
        (adNetworkParams.ad as? BaseAdInfo<Any>)?.let { baseAdInfo ->
            adHandler = MediatedAdWrapper2(
                adObject = adObject,
                adFormat = AdFormat.REWARDED,
                mediatorExtraData = mediatorExtraData,
                extractor = baseAdInfo,
                classNameList = features?.featuresParams?.displayActivityClassNameList,
                eventBus = eventDispatcher,
            )
        }
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // The shared DisplayedCallback is the result callback here, while onAdLoaded passes an
        // empty lambda.
        runOnWebView(activity,"onAdDisplayed", DisplayedCallback)
    }

    override fun load() {
        super.load()
        loadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        runOnWebView(adNetworkView,"onAdLoaded", { })
    }

    private fun loadConfig() {
        bidMachineConfig =
            AdSdkManager2.getDefaultInstance()
                .getAdapterObject(AdSdk.BID_MACHINE, AdFormat.REWARDED) as? AdNetworkConfigDetails

    }

    /**
     * Returns early when from is null. Otherwise, it bundles the ad scope, the rewarded WebView
     * reflection id, the callback name, the adState flow and the controller's ad params into one
     * params object for eventTracker.start.
     */
    private fun runOnWebView(from: Any?, callbackName : String, resultCallback: ((WebView?) -> Unit)?) {
        val from = from ?: return
        eventTracker.start(
            WebViewExtractorParams(
                coroutineScope = adNetworkParams.scope,
                reflectionId = AdObjectType.BID_MACHINE_REWARDED_WV,
                from = from,
                md = bidMachineConfig?.wv?.md ?: 0,
                functionName = callbackName,
                jsWrapperFlow = adState,
                adNetworkClass = BidMachineInterstitialAdapter::class.java,
                params = adController?.adParams,
                resultCallback = resultCallback,
            )
        )
    }

    companion object {

        /**
         * The mediation SDK and ad unit id come from the mediator extra data, so that data must be
         * present before the base constructor runs.
         */
        fun buildAdapterParams(adNetworkParams: AdNetworkParams): FeatureFlowController {
            val fParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.BID_MACHINE,
                displayActivityClassNameList = listOf("com.explorestack.iab.mraid.MraidActivity", "io.bidmachine.rendering.ad.fullscreen.FullScreenActivity"),
                presentationAdFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.sdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = EmptyDataListener()
            )
            return FeatureFlowController(fParams)
        }

    }
}
