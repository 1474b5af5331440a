package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Rewarded adapter for BidMachine; the ad's WebView is located on load and on display.
 */
class BidMachineRewardedAdapter(adNetworkParams: AdNetworkParams) : AdBase(adNetworkParams, buildAdapterParams(adNetworkParams), false) {

    private var bidMachineConfig: AdNetworkConfigDetails? = null

    init {
        loadConfig()
        setupAd(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun attachAd(adObject: Any?, mediatorExtraData: AdInstanceInfo?) {
        // A handler is only created when extra data, the ad object, and a BaseAdInfo state are all
        // present.
        val mediatorExtraData = mediatorExtraData ?: return
        val adObject = adObject ?: return
        (adNetworkParams.ad as? BaseAdInfo)?.let { baseAdInfo ->
            adHandler = MediatedAdWrapper2(
                adObjectType = adObject,
                format = AdFormat.REWARDED,
                instanceInfo = mediatorExtraData,
                adState = baseAdInfo,
                activityClassNames = featureFlow?.fParams?.displayActivityClassNames,
                eventBus = eventDispatcher,
            )
        }
    }

    override fun onAttachActivity(activity: Activity?) {
        super.onAttachActivity(activity)
        // The display callback is a no-op, so the search runs but does nothing with the WebView.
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
        // This is a safe cast, so a missing or mismatched config leaves null, and md then falls
        // back to 0.
        bidMachineConfig =
            AdSdkManager2.getDefaultInstance()
                .getAdapterObject(AdSdk.BID_MACHINE, AdFormat.REWARDED) as? AdNetworkConfigDetails

    }

    private fun runOnWebView(from: Any?, callbackName : String, resultCallback: ((WebView) -> Unit)?) {
        // A null source skips the WebView search entirely.
        val from = from ?: return
        eventDispatcher.start(
            AdCallbackRequest(
                scope = adNetworkParams.scope,
                objectType = AdObjectType.BID_MACHINE_REWARDED_WV,
                from = from,
                md = bidMachineConfig?.wvConfig?.md ?: 0,
                callbackName = callbackName,
                platformMD = adState,
                adRef = BidMachineInterstitialAdapter::class.java,
                adParams = viewHandler?.scarObservableParamsHolder,
                resultCallback = resultCallback,
            )
        )
    }

    companion object {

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
