/*
 * Adapts a PubMatic OpenWrap banner for monitoring. Construction attaches the ad reference and
 * adds a signal from the ad's data provider, with features set up for OPEN_WRAP_DFP in BANNER
 * format. attachAd wraps the view and the session state in an AdSessionWrapper that reports to the
 * event dispatcher. When the ad loads, the adapter looks for a POBWebView in the view tree and
 * stores it in adState. If none is found there, it falls back to an asynchronous reflection
 * search.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.pubmatic.sdk.common.view.POBWebView

internal class PubmaticBannerAdapter(adNetworkParams: AdNetworkParams) :
    AdBase(adNetworkParams, createAdapterParams(adNetworkParams), false) {

    init {
        // Attaches in init, using the reference and the extra data from the params, so attachment
        // happens as soon as the adapter exists.
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
        adController.addSignal(adNetworkParams.ad?.adDataProvider)
    }

    companion object {
        /**
         * Builds the feature controller before the superclass constructor runs, which is why it
         * lives in the companion object. No display activity classes are listed, and the player
         * muter is an EmptyDataListener.
         */
        private fun createAdapterParams(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.OPEN_WRAP_DFP,
                    displayActivityClassNameList = emptyList(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.sdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placementId,
                    playerMuter = EmptyDataListener()
                )
            )
        }
    }

    /**
     * Does nothing unless both arguments are non-null and the params' ad is a BaseAdInfo;
     * otherwise adHandler keeps its previous value.
     */
    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        if (adView == null || mediatorExtraData == null) return
        val adSessionState = adNetworkParams.ad as? BaseAdInfo<Any> ?: return
        adHandler = AdSessionWrapper(
            adView,
            null,
            AdFormat.BANNER,
            mediatorExtraData,
            adSessionState,
            eventDispatcher
        )
    }

    /**
     * Searches by reflection from depth 0, after checking that the PubMatic class loads; the
     * callback stores the view whenever it is found.
     */
    private fun attachWebViewTracker(from: Any?) {
        if (from == null || AdUtils.isClassLoadable("com.pubmatic.sdk.common.view.POBWebView").not()) return
        val depth = 0
        ReflectionSearch.findInstanceAsyncTyped(
            POBWebView::class.java, from, depth
        ) { webView ->
            adState.webView = webView
        }
    }

    /**
     * The view-tree search is synchronous. The reflection fallback runs only when the view is not
     * a ViewGroup, no matching child is found, or the match is not a WebView.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        (adNetworkView as? ViewGroup)
            ?.let { ViewFinder.findViewByClassNameIn(it, arrayOf("com.pubmatic.sdk.common.view.POBWebView")) }
            ?.let { (it as? WebView)?.let { webView -> adState.webView = webView } }
            ?: attachWebViewTracker(adNetworkView)
    }
}
