/*
 * Watches a Nimbus banner. It builds a feature controller with an empty player muter, attaches the
 * ad with an HTML enricher, and wraps in-app bidding ads in a bidding handler. Once the ad loads,
 * it finds the ad's WebView for the ad state: first a synchronous search inside the Nimbus view,
 * then an asynchronous reflective search if that finds nothing. The banner config, loaded at
 * construction and again on every load, supplies the depth for both searches.
 */
package p.haeg.adnetwork

import android.view.View
import android.webkit.WebView
import com.adsbynimbus.render.NimbusAdView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class NimbusBannerAdapter(adNetworkParams: AdNetworkParams) : AdBase(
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

    /**
     * Stays null until loaded, or when the stored adapter object is not an AdFormatConfig. The
     * searches then fall back to depths 3 and 10.
     */
    private var bannerConfig: AdFormatConfig? = null

    init {
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher())
        // Loaded during construction so a WebView search before the first load still gets the
        // configured depths.
        loadSharedConfig()
        adController.addSignal(adNetworkParams.ad?.adDataProvider)
    }

    override fun load() {
        super.load()
        loadSharedConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // A null result, whether because the SDK is missing or because nothing was found, starts
        // the asynchronous search on the same view.
        provideWebView(adNetworkView) { webView ->
            if (webView != null) {
                adState.setWebView(webView)
            } else {
                loadNimbusAd(adNetworkView, adState::setWebView)
            }
        }
    }

    private fun loadSharedConfig() {
        bannerConfig = (AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.NIMBUS, AdFormat.BANNER) as? AdFormatConfig)
    }

    override fun attachAd(
        adView: Any?,
        mediatorExtraData: AdInstanceInfo?
    ) {
        // Without in-app bidding data the handler becomes null, replacing any previous one. With
        // bidding data, adNetworkParams.ad must be a NimbusBidData.
        adHandler = adNetworkParams.inAppBidding?.let { bidding ->
            NimbusInAppBiddingAdapter(
                inAppBidding = bidding,
                dataExtractor = adNetworkParams.ad as NimbusBidData,
                mediatorExtraData = mediatorExtraData,
                nativeFormatClass = null,
                eventBus = eventDispatcher
            )
        }
    }

    // Reports null when the Nimbus SDK is missing; otherwise looks for the Nimbus view and the WebView inside it.
    private fun provideWebView(adNetworkView: Any?, result: (WebView?) -> Unit){
        // The class is checked by name first, so the NimbusAdView reference below is only reached
        // when the Nimbus SDK can be loaded.
        if (!AdUtils.isClassLoadable("com.adsbynimbus.render.NimbusAdView")) {
            result.invoke(null)
            return
        }
        result.invoke(WebUtils.findWebViewIn(adNetworkView.let{ unknownView ->
            NimbusBidHelper.instance.findNimbusView(unknownView as? View) ?: ReflectionSearch.findInstanceOrNull(
                NimbusAdView::class.java,
                unknownView,
                bannerConfig?.navConfig?.md ?: 3
            )
        }))
    }

    private fun loadNimbusAd(adNetworkView: Any?, result: (WebView?) -> Unit) {
        // The result arrives through the callback, possibly null, and goes straight to the
        // caller's handler.
        ReflectionSearch.findInstanceAsync(
            AdObjectType.NIMBUS_MRAID_BANNER_WV,
            WebView::class.java,
            adNetworkView,
            bannerConfig?.webViewConfig?.md ?: 10,
            result
        )
    }

}
