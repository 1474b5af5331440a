/*
 * Builds the feature flow for an AdSdk.MESON banner with no activity names and an empty data
 * listener, and init hands the ad reference to attachAdWithInfo with an HtmlDataEnricher. attachAd
 * then wraps the view in BannerAdWrapper2 with the banner config that AdSdkManager2's default
 * instance holds for MESON and BANNER.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Meson banner controller: the banner view is inspected through its Meson banner data.
 */
internal class MesonBannerAdapter(adNetworkParams: AdNetworkParams) : AdBase(
    adNetworkParams,
    FeatureFlowController(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.MESON,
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
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher())
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo) {
        // The hard cast throws unless the registered object is a non-null BannerConfig3.
        adHandler = BannerAdWrapper2(
            adView,
            mediatorExtraData,
            AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.MESON, AdFormat.BANNER) as BannerConfig3
        )
    }
}
