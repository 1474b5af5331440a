/*
 * Tracks a MyTarget banner ad. Construction builds a feature flow for the banner format, fetches
 * the SDK's banner adapter object, and then attaches the ad held in the params. attachAd creates
 * the ad handler only when both the ad view and its mediator info are present, and it passes in a
 * metadata extractor built around the fetched banner object. Each load fetches that object again.
 * Each loaded view is searched for a WebView, which is stored in the ad state.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BannerAdapter3(adNetworkParams: AdNetworkParams) : AdBase(adNetworkParams, Factory.buildRequest(adNetworkParams), false) {

    private var myTargetBanner: BannerAdData2? = null

    init {
        // This must run before attachAd below, because attachAd passes myTargetBanner into the
        // metadata extractor.
        loadBannerAdapter()
        adNetworkParams.run { attachAdWithInfo(adRef, mediatorExtraData, null, null) }
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        adView?.takeIf { mediatorExtraData != null }?.let { ad ->
            val format = AdFormat.BANNER
            adHandler = MyTargetAdapter3(
                ad,
                null,
                format,
                mediatorExtraData!!,
                MediaMetaDataExtractor(format, myTargetBanner),
                eventDispatcher
            )
        }
    }

    override fun load() {
        super.load()
        loadBannerAdapter()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        if (adNetworkView is ViewGroup) {
            val webView = WebUtils.findWebViewIn(adNetworkView)
            adState.setWebView(webView)
        } else {
            // Any view that is not a ViewGroup clears the stored WebView.
            adState.setWebView(null as? WebView)
        }
    }

    fun loadBannerAdapter() {
        val adapter = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.MYTARGET, AdFormat.BANNER)
        // This stays null when the returned object is not a BannerAdData2.
        myTargetBanner = adapter as? BannerAdData2
    }

    companion object Factory {
        fun buildRequest(adNetworkParams: AdNetworkParams) = FeatureFlowController(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.MYTARGET,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.placementId,
                EmptyDataListener()
            )
        )
    }
}
