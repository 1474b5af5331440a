/*
 * Integrates Prebid banner ads. The constructor configures a PREBID banner feature controller,
 * loads the banner configuration and attaches the ad with an HtmlDataEnricher. After a load, if
 * the configuration describes a WebView, the loaded view is searched asynchronously for that
 * WebView and the result is stored in adState.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class PrebidBannerAdapter : AdBase {
    var bannerConfig: BannerJsonAd? = null
    constructor(adNetworkParams: AdNetworkParams) : super(
        adNetworkParams,
        FeatureFlowController(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                displayActivityClassNameList = emptyList(),
                presentationAdFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = EmptyDataListener()
            )
        ),
        false
    ) {
        loadBannerConfig()
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher())
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // The cast of adNetworkParams.ad throws ClassCastException when the stored ad is not a
        // MediationInfo.
        adHandler = PrebidAdWrapper(
            PrebidInAppBidding(adView),
            null,
            adNetworkParams.ad as MediationInfo,
            mediatorExtraData,
            null,
            eventDispatcher
        )
    }

    override fun load() {
        // Each load replaces bannerConfig with a fresh lookup from the registry.
        loadBannerConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Without a WebView entry in the configuration, no search is started and adState is left
        // untouched.
        bannerConfig?.getWebView()?.let { mraidData ->
            val adObjectType = AdObjectType.PREBID_BANNER_MRAID_WEBVIEW
            val targetType = WebView::class.java
            ReflectionSearch.findInstanceAsync(
                adObjectType,
                targetType,
                adNetworkView,
                mraidData.md,
            ) { given ->
                adState.setWebView(given)
            }
        }
    }

    fun loadBannerConfig() {
        // The non-null cast throws if the registry returns anything but a BannerJsonAd, including
        // null, so a call that returns normally always leaves bannerConfig set.
        bannerConfig = AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.PREBID,
            AdFormat.BANNER
        ) as BannerJsonAd
    }
}
