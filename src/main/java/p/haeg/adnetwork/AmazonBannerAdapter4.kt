/*
 * Wires an Amazon banner into the AdBase pipeline through a FeatureFlowController fixed to AMAZON
 * and BANNER, built from the ad network params. Construction loads the BannerAdConfig from
 * AdSdkManager2 and then attaches the ad reference. attachAd installs an AmazonBiddingAdapter as
 * handler when in-app bidding data is present. onAdLoaded searches the loaded view for the MRAID
 * WebView and stores it on the ad state.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AmazonBannerAdapter4(
    adNetworkParams: AdNetworkParams,
) : AdBase(
    adNetworkParams,
    FeatureFlowController(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.AMAZON,
            displayActivityClassNameList = emptyList(),
            presentationAdFormat = AdFormat.BANNER,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.placementId,
            playerMuter = EmptyDataListener()
        )
    ),
    false
) {

    private lateinit var config: BannerAdConfig

    init {
        // Runs before attachAdWithInfo so the lateinit config is set before the ad is attached;
        // attachAd and onAdLoaded both read it.
        loadConfig()

        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            HtmlDataEnricher()
        )
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo) {
        // adHandler becomes null when the params carry no in-app bidding data; adView is not used.
        adHandler = adNetworkParams.inAppBidding?.let {
            AmazonBiddingAdapter(
                it,
                config,
                mediatorExtraData,
                eventDispatcher
            )
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        val md = config.webViewConfig.md
        // Local copy, so the asynchronous callback updates the state that was current at load time
        // even if adState is reassigned before the search ends.
        val adState = adState
        ReflectionSearch.findInstanceAsync(
            AdObjectType.AMAZON_GAM_BANNER_MRAID_WEBVIEW, WebView::class.java, adNetworkView, md
        ) { result ->
            (result as? WebView)?.let { adState.setWebView(it) }
        }
    }

    private fun loadConfig() {
        // Throws ClassCastException if the object stored for AMAZON and BANNER is not an
        // BannerAdConfig.
        config = AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.AMAZON,
            AdFormat.BANNER
        ) as BannerAdConfig
    }
}
