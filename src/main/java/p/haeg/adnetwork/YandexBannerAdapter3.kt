/*
 * Controller for Yandex banner ads. It builds a FeatureFlowController with no display activities,
 * attaches the ad reference at construction, and after each loaded ad finds the banner's WebView
 * by reflection and stores it in adState. The BannerAdConfig2 it reads comes from AdSdkManager2 at
 * construction and again on every load, and its wv setting is passed to the WebView search.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class YandexBannerAdapter3(adNetworkParams: AdNetworkParams) :
    AdBase(adNetworkParams, createAdController(adNetworkParams), false) {

    companion object YandexCompanion {

        private fun createAdController(
            adNetworkParams: AdNetworkParams,
        ) = FeatureFlowController(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.YANDEX,
                displayActivityClassNameList = emptyList(),
                presentationAdFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = EmptyDataListener(),
            )
        )
    }

    /**
     * Null when the manager has no banner config or returns another type. In that case the WebView
     * search receives a null wv setting.
     */
    var adConfig: BannerAdConfig2? = null

    init {
        // Fetched in the constructor so onAdLoaded has a config even before the first load call.
        loadBannerAd()
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }


    /**
     * Builds the handler only when both the view and the info are present. The cast throws if the
     * params' ad is not a BaseAdInfo.
     */
    override fun attachAd(adNetworkView: Any?, params: AdInstanceInfo?) {
        if (adNetworkView != null && params != null) {
            adHandler = YandexAdAdapter(
                adNetworkView,
                null,
                AdFormat.BANNER,
                params,
                adNetworkParams.ad as BaseAdInfo<Any>,
                eventDispatcher,
            )
        }
    }

    override fun load() {
        super.load()
        // Refetches after each load so the next WebView search uses the current wv setting.
        loadBannerAd()
    }


    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // Runs after the base class has handled the loaded ad; the callback stores the WebView it
        // receives in adState.
        ReflectionSearch.findInstanceAsync(
            AdObjectType.YANDEX_BANNER_WV,
            WebView::class.java,
            ad,
            adConfig?.wv?.md
        ) {
            adState.setWebView(it)
        }
    }

    fun loadBannerAd() {
        val config = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.YANDEX, AdFormat.BANNER)
        // The safe cast leaves adConfig null rather than throwing on another config type.
        adConfig = config as? BannerAdConfig2
    }
}
