/*
 * Sets up a GAM rewarded controller that watches Google's AdActivity. Construction attaches the ad
 * reference, and attachAd wraps it in GamAdWrapper. After load, a web view extractor is started on
 * the loaded object.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * GAM rewarded controller for the ads that RewardedAdResolver resolves: the ad is wrapped in
 * GamAdWrapper with the GAM rewarded config, as GamRewardedInterstitialAdapter does for rewarded
 * interstitials.
 */
internal class LevelPlayListenerProxyAdapter(adNetworkParams: AdNetworkParams) : AdBase(
    adNetworkParams,
    FeatureFlowController(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.GAM,
            listOf("com.google.android.gms.ads.AdActivity"),
            AdFormat.REWARDED,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.placementId,
            EmptyDataListener()
        )
    ),
    false
) {

    init {
        // Unlike the GAM interstitial controller, this one passes the rewarded JSON ad type.
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, AdType2.REWARDED_AD_JSON, null)
    }

    /** The loaded ad's creative web view is looked for as the AdMob rewarded ad's is (a GAM rewarded ad is one). */
    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // A safe cast, so a missing or mismatched config yields null rather than an exception.
        val config = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.GAM, AdFormat.REWARDED) as? GamRewardedConfig
        // A null loaded object returns here, after the base call, so no extractor starts. With no
        // config or no wvConfig, the value falls back to 1.
        eventTracker.start(WebViewExtractorParams(adNetworkParams.scope, AdObjectType.ADMOB_REWARDED_WEBVIEW, adNetworkView ?: return,
            config?.wvConfig?.actualMd ?: 1, adState, javaClass, "onAdLoaded", adController?.adParams))
    }

    override fun attachAd(adRef: Any?, mediatorExtraData: AdInstanceInfo?) {
        // The format and JSON object type are passed explicitly, so the wrapper is told which
        // format it serves and which JSON to read. A null config or null info is passed through
        // unchecked.
        adHandler = GamAdWrapper(
            adRef,
            displayActivityClassNames,
            mediatorExtraData,
            AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.GAM, AdFormat.REWARDED) as? GamRewardedConfig,
            AdFormat.REWARDED,
            AdObjectType.GAM_REWARDED_JSON,
            eventDispatcher
        )
    }
}
