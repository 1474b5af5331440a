/*
 * Builds an AdColony banner controller. The base gets a feature flow for AdColony banners that
 * watches no activity names and takes its mediator and placement from the params. The init step
 * then hands the ad reference to attachAd, which installs the handler.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * AdColony banner controller: the banner view is inspected through its AdColony banner data.
 */
internal class AdColonyBannerAdapter(adNetworkParams: AdNetworkParams) : AdBase(
    adNetworkParams,
    FeatureFlowController(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.ADCOLONY,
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
        // Runs after the base constructor, with no ad type and with an HtmlDataEnricher.
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher())
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo) {
        // Replaces any earlier handler; the container from the params goes along with the view.
        adHandler = AdColonyBannerAdapter3(adView, adNetworkParams.container, mediatorExtraData)
    }
}
