/*
 * Sets up a Fyber banner controller. The base receives a feature flow for Fyber banners that
 * watches no activity names. Construction then attaches the ad reference, so attachAd can install
 * a FyberBannerAd handler.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Fyber banner controller: the banner view (under GAM, the FrameLayout that FyberBannerAdapter
 * finds) is inspected through its Fyber banner data.
 */
class AdNetworkView(adNetworkParams: AdNetworkParams) : AdBase(
    adNetworkParams,
    FeatureFlowController(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.FYBER,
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
        // Runs after the base constructor has finished, so attachAd works on a fully built base.
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher())
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo) {
        // The Fyber banner config is fetched from the default manager on every attach and cast
        // without a check, so a missing config or one of another type throws here.
        adHandler = FyberBannerAd(
            adView,
            mediatorExtraData,
            AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.FYBER, AdFormat.BANNER) as BannerConfig4
        )
    }
}
