/*
 * Tracks BidMachine banner ads. It reads the BidMachine banner config at construction and again on
 * each load. attachAd wraps a view in MediatedAdWrapper2 with a BidMachineAdData extractor, but
 * only when that config exists. When an ad loads, it tags the params as MRAID and starts a WebView
 * extraction from the ad with the params marked active. If that pass yields no WebView, its
 * callback finds the internal banner view by reflection and starts a second pass from it. Both
 * passes mutate one AdContextHolder.
 */
package p.haeg.adnetwork

import android.view.View
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

class BidMachineBannerNetwork(adNetworkParams: AdNetworkParams) : AdBase(
    adNetworkParams,
    createNetworkConfig(adNetworkParams), false
) {
    /**
     * Null until a registered AdNetworkConfig5 is found. While null, attachAd leaves adHandler
     * null and extraction depth falls back to 9.
     */
    private var bidMachineConfig: AdNetworkConfig5? = null

    /**
     * The config is read before attachAdWithInfo runs, so it is in place for anything that call
     * triggers in this class.
     */
    init {
        initBidMachineConfig()
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun load() {
        super.load()
        // Refetches after super.load, replacing the field with the currently registered object or
        // null.
        initBidMachineConfig()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)

        // super.onAdLoaded has already run even for a null ad; only the extraction steps are
        // skipped.
        if (ad == null) return

        adController?.getAdParams()?.adDataType(AdDataType.MRAID)

        // Acts only when the first pass reports no WebView; a found WebView ends the flow here.
        val onWebView: (WebView?) -> Unit = { webView: WebView? ->
                    if (webView == null) {
                        // The fallback finds the internal banner view and extracts again from it;
                        // apply mutates the same AdContextHolder, so isActive becomes false for that
                        // pass.
                        ReflectionSearch.findInstanceCached(
                            AdObjectType.BID_MACHINE_BANNER_INTERNAL_VEW,
                            View::class.java,
                            ad,
                            bidMachineConfig?.wv?.md
                        )?.let {
                            eventTracker.start(
                                createAdRequest(
                                    it,
                                    adController?.getAdParams()?.apply { active(false) })
                            )
                        }
                    }
                }
        // The first pass reads from the ad object itself with active set to true; copy adds the
        // fallback callback.
        eventTracker.start(
            createAdRequest(ad, adController?.getAdParams()?.apply { active(true) })
                .copy(resultCallback = onWebView)
        )
    }

    private fun initBidMachineConfig() {
        bidMachineConfig =
            AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.BID_MACHINE,
                AdFormat.BANNER
            ) as? AdNetworkConfig5
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // Returns without touching adHandler when either argument is null.
        if (adView == null || mediatorExtraData == null) return
        adHandler = bidMachineConfig?.let {
            MediatedAdWrapper2(
                adObject = adView,
                classNameList = null,
                adFormat = AdFormat.BANNER,
                mediatorExtraData = mediatorExtraData,
                extractor = BidMachineAdData(AdFormat.BANNER, config = it),
                eventBus = eventDispatcher
            )
        }
    }

    companion object {
        /**
         * Lives in the companion so the superclass constructor argument can call it before the
         * instance exists. It declares BID_MACHINE banner features with an empty list and an
         * EmptyDataListener.
         */
        fun createNetworkConfig(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.BID_MACHINE,
                    listOf(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    EmptyDataListener()
                )
            )
        }
    }

    private fun createAdRequest(
        adNetworkView: Any,
        params: AdContextHolder?
    ) = WebViewExtractorParams(
        coroutineScope = adNetworkParams.scope,
        reflectionId = AdObjectType.BID_MACHINE_BANNER_WV,
        from = adNetworkView,
        md = bidMachineConfig?.wv?.md ?: 9,
        jsWrapperFlow = adState,
        adNetworkClass = BidMachineBannerNetwork::class.java,
        functionName = "onAdLoaded",
        params = params
    )

}
