package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * AppLovin banner controller: the banner view is inspected through its AppLovin banner data.
 */
internal class BannerAdapter(adNetworkParams: AdNetworkParams) : AdBase(
    adNetworkParams,
    FeatureFlowController(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.APPLOVIN,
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
        adHandler = AppLovinBannerAd(
            adView,
            mediatorExtraData,
            AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.APPLOVIN, AdFormat.BANNER) as BannerConfig5
        )
    }
}
