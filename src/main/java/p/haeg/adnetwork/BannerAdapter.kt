/*
 * Sets up an AppLovin banner controller. On attach it installs an AppLovinBannerAd handler. After
 * load it searches the banner object for its WebView in the background and records the result on
 * adState.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * AppLovin banner controller: the banner view is inspected through its AppLovin banner data.
 */
internal class BannerAdapter(adNetworkParams: AdNetworkParams) : AdBase(
    adNetworkParams,
    FeatureFlowController(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.APPLOVIN,
            emptyList(),
            AdFormat.BANNER,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.placementId,
            EmptyDataListener()
        )
    ),
    false
) {
    init {
        // Runs before config is declared. That is allowed because config is a getter with no
        // backing field, so attachAd can read it here.
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher())
    }

    /**
     * Looked up afresh on every read and cast without a check, so a missing or mismatched config
     * throws.
     */
    private val config get() = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.APPLOVIN, AdFormat.BANNER) as BannerConfig5

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo) {
        adHandler = AppLovinBannerAd(adView, mediatorExtraData, config)
    }

    /** The loaded banner view's data goes to the handler, and its web view, once found, to adState. */
    override fun onAdLoaded(adObject: Any?) {
        // The base runs first, then the handler, and only then does the web view search start.
        super.onAdLoaded(adObject)
        adHandler.onAdLoaded(adObject)
        // The config supplies the search setting for this handler's mediator and the banner
        // format. The result arrives through the callback rather than as a return value.
        ReflectionSearch.findInstanceAsync(
            AdObjectType.APPLOVIN_BANNER_WEBVIEW, WebView::class.java, adObject,
            config.webViewDetails.getActualMd(adHandler.mediatorSdk, AdFormat.BANNER)
        ) { adState.setWebView(it) }
    }
}
