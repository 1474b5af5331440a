package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Bigo banner adapter that attaches the wrapper and the banner WebView once the ad loads.
 */
class BigoBannerAdapter2(adNetworkParams: AdNetworkParams) :
    AdBase(
        adNetworkParams = adNetworkParams,
        adStateInitializer = create(adNetworkParams),
        receiveEventsFromAdExOnly = false
    ) {
    private var bannerConfig: BigoBannerConfig? = null

    init {
        // Must run before attachAdWithInfo, since attachAd does nothing while the config is null.
        loadBannerConfig()
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    override fun attachAd(adObject: Any?, mediatorExtraData: AdInstanceInfo?) {
        // With a missing object, extra data or config, no handler is created and the ad stays
        // unattached.
        if (adObject == null || mediatorExtraData == null || bannerConfig == null) return
        bannerConfig?.let { properties ->
            adHandler = BigoAdWrapper(
                adObject,
                null,
                AdFormat.BANNER,
                mediatorExtraData,
                BigoAdDataSource(
                    AdFormat.BANNER,
                    properties,
                    BigoRefIdParams(AdObjectType.BIGO_BANNER_DATA)
                ),
                eventDispatcher
            )
        }
    }

    override fun load() {
        super.load()
        // Reloads the config on each load so the WebView search depth follows the current
        // settings.
        loadBannerConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The search runs asynchronously; the WebView is attached only if one is found within the
        // depth.
        ReflectionSearch.findInstanceAsync(
            adObjectType = AdObjectType.BIGO_BANNER_WV,
            clazz = WebView::class.java,
            fromInstance = adNetworkView,
            maxDepth = bannerConfig?.webViewDetails?.md,
        ) { bannerView ->
            adState.attachWebView(bannerView)
        }
    }

    private fun loadBannerConfig() {
        // The cast throws if the manager returns a different type, and also throws on null because
        // the target type is not nullable.
        bannerConfig =
            AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.BIGO_ADS, AdFormat.BANNER
            ) as BigoBannerConfig
    }

    companion object BigoBannerFactory {
        fun create(adNetworkParams: AdNetworkParams): AdStateController =
            AdStateController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    adUIListener = EmptyDataListener(),
                    coroutineScope = adNetworkParams.scope,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adSdk = AdSdk.BIGO_ADS,
                    presentationAdFormat = AdFormat.BANNER,
                    methodTracers = listOf(),
                    adUnitId = adNetworkParams.mediatorExtraData.placementId
                )
            )
    }


}
