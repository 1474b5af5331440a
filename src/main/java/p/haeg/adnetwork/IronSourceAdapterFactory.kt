/*
 * Sets up a GAM interstitial controller that watches Google's AdActivity. Construction attaches
 * the ad reference, and attachAd wraps it in GamInterstitialAdapter. After load, a web view
 * extractor is started on the loaded object.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * GAM interstitial controller for the ads that InterstitialAdapter3 resolves: the GAM ad is wrapped
 * in GamInterstitialAdapter with the GAM interstitial config.
 */
internal class IronSourceAdapterFactory(adNetworkParams: AdNetworkParams) : AdBase(
    adNetworkParams,
    FeatureFlowController(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.GAM,
            listOf("com.google.android.gms.ads.AdActivity"),
            AdFormat.INTERSTITIAL,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.placementId,
            EmptyDataListener()
        )
    ),
    false
) {

    init {
        // Passes neither an ad type nor a data enricher.
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    /** The loaded ad's creative web view is looked for as the AdMob interstitial's is (a GAM interstitial is one). */
    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // A safe cast, so a missing or mismatched config gives null instead of throwing.
        val config = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.GAM, AdFormat.INTERSTITIAL) as? GamConfig
        // A null loaded object returns before the extractor starts, though the base has already
        // run. With no config or no wvConfig, the value passed falls back to 1.
        eventTracker.start(WebViewExtractorParams(adNetworkParams.scope, AdObjectType.ADMOB_INTERSTITIAL_WEBVIEW, adNetworkView ?: return,
            config?.wvConfig?.actualMd ?: 1, adState, javaClass, "onAdLoaded", adController?.adParams))
    }

    override fun attachAd(adRef: Any?, mediatorExtraData: AdInstanceInfo?) {
        // The config may be null and is passed on as is; mediatorExtraData is not checked either.
        adHandler = GamInterstitialAdapter(
            adRef,
            displayActivityClassNames,
            mediatorExtraData,
            AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.GAM, AdFormat.INTERSTITIAL) as? GamConfig,
            eventDispatcher
        )
    }
}
