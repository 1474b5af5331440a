/*
 * Adapts a BIGO Ads banner to AdBase. The companion builds the FeatureFlowController that the base
 * constructor needs, and the adapter holds the banner config from AdSdkManager2. attachAd wraps
 * the ad object in a BigoAdWrapper built from that config. onAdLoaded searches the loaded view
 * asynchronously for its WebView and stores it in adState. The config is fetched again at init and
 * on every load.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * create lives in the companion because no instance exists yet when the base constructor arguments
 * are evaluated.
 */
class BigoBannerAdapter2(adNetworkParams: AdNetworkParams) :
    AdBase(
        adNetworkParams,
        create(adNetworkParams),
        false
    ) {
    private var bannerConfig: BannerMediatorAdapter? = null

    init {
        // attachAd does nothing while bannerConfig is null, so the config is loaded before the ad
        // is attached.
        loadBannerConfig()
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    override fun attachAd(adObject: Any?, mediatorExtraData: AdInstanceInfo?) {
        // Any missing input leaves adHandler as it was.
        if (adObject == null || mediatorExtraData == null || bannerConfig == null) return
        // let works on a stable copy of the mutable property, which Kotlin cannot smart-cast after
        // the null check.
        bannerConfig?.let { properties ->
            adHandler = BigoAdWrapper(
                adObject,
                null,
                AdFormat.BANNER,
                mediatorExtraData,
                BigoAdResponseData(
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
        // Re-reads the config after the base load, so later attachAd and onAdLoaded calls see the
        // config AdSdkManager2 holds at that time.
        loadBannerConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The found WebView is handed to adState in the callback. With no config, the md argument
        // is null.
        ReflectionSearch.findInstanceAsync(
            AdObjectType.BIGO_BANNER_WV,
            WebView::class.java,
            adNetworkView,
            bannerConfig?.wv?.md,
        ) { bannerView ->
            adState.setWebView(bannerView)
        }
    }

    private fun loadBannerConfig() {
        bannerConfig =
            AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.BIGO_ADS, AdFormat.BANNER
            ) as BannerMediatorAdapter
    }

    companion object BigoBannerFactory {
        /**
         * Player muting uses an empty listener, and no display activity class names are given.
         */
        fun create(adNetworkParams: AdNetworkParams): FeatureFlowController =
            FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    playerMuter = EmptyDataListener(),
                    coroutineScope = adNetworkParams.scope,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adSdk = AdSdk.BIGO_ADS,
                    presentationAdFormat = AdFormat.BANNER,
                    displayActivityClassNameList = listOf(),
                    adUnitId = adNetworkParams.mediatorExtraData.placementId
                )
            )
    }


}
