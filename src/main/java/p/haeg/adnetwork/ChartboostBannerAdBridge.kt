/*
 * Builds a Chartboost banner controller whose flow watches no activity names. Construction
 * attaches the ad reference, and attachAd wraps it once both the reference and its info are
 * present.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Chartboost banner controller for the banners that ChartboostBannerFinder resolves: the banner is
 * wrapped in ChartboostBannerWrapper with the Chartboost banner config.
 */
internal class ChartboostBannerAdBridge(adNetworkParams: AdNetworkParams) : AdBase(
    adNetworkParams,
    FeatureFlowController(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.CHARTBOOST,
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
        // Passes neither an ad type nor a data enricher, unlike the AdColony and AppLovin banner
        // controllers.
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun attachAd(adRef: Any?, mediatorExtraData: AdInstanceInfo?) {
        // The wrapper needs both the banner and its instance info.
        if (adRef == null || mediatorExtraData == null) return
        // The Chartboost banner config is looked up on every attach and cast without a check, so a
        // config of another type throws. When the early return above is taken, adHandler keeps
        // whatever it held before.
        adHandler = ChartboostBannerWrapper(
            adRef,
            mediatorExtraData,
            AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.BANNER) as AdViewConfig
        )
    }
}
