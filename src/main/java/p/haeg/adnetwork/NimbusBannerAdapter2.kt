/*
 * Builds the Nimbus banner integration. The constructor configures a NIMBUS banner feature
 * controller, attaches the ad and registers its data provider as a signal. attachAd creates a
 * NimbusInAppBiddingAdapter only when in-app bidding data is present, and onAdLoaded likewise does
 * nothing without it. Otherwise onAdLoaded searches the Nimbus response asynchronously for a
 * WebView and hands it to the session controller.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class NimbusBannerAdapter2 : AdNetworkAdapter {
    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        val adHandler = adNetworkParams.inAppBidding
        // If inAppBidding is null the let block is skipped and mediatedAd is set to null,
        // replacing any adapter assigned earlier.
        mediatedAd = adHandler?.let {
            // This is an unchecked cast, so it throws ClassCastException if the stored ad is not a
            // NimbusBidData.
            val bidRef = adNetworkParams.ad as NimbusBidData
            val adType = AdType2.NATIVE_BANNER_AD
            NimbusInAppBiddingAdapter(
                inAppBidding = it,
                dataExtractor = bidRef,
                nativeFormatClass = adType,
                eventBus = eventDispatcher,
                mediatorExtraData = mediatorExtraData,
            )
        }
    }

    constructor(adNetworkParams: AdNetworkParams) : super(
        adNetworkParams,
        FeatureFlowController(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.NIMBUS,
                displayActivityClassNameList = emptyList(),
                presentationAdFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = EmptyDataListener()
            )
        ),
        false
    ) {
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
        webViewAd.addSignal(adNetworkParams.ad?.adDataProvider)

    }

    fun onViewAttached(view: Any?) {
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        if(adNetworkParams.inAppBidding == null) return

        // The base class receives the in-app bidding object, not the view passed to this method.
        super.onAdLoaded(adNetworkParams.inAppBidding)
        val nimbusResponse = NimbusBidHelper.getNimbusResponseForParams(adNetworkParams)
        val targetType = WebView::class.java
        // The lookup is asynchronous, so setWebView runs from the callback, after onAdLoaded may
        // already have returned, with the WebView found inside the Nimbus response.
        ReflectionSearch.findInstanceAsyncTyped(
            targetType,
            nimbusResponse,
            10,
        ) { given ->
            sessionController.setWebView(given)
        }
    }

    /**
     * This adapter returns DO_NOT_WAIT unconditionally.
     */
    override fun getVerificationStatus() = VerificationStatus.DO_NOT_WAIT
}
