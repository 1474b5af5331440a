/*
 * Viber Exchange banner adapter for ad quality. The init block attaches the params' ad and
 * registers its data provider as a signal. attachAd builds the ad handler from the mediator info,
 * the quality properties and the params' ad content.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.engine.AdSdk

class ViberExchangeAdapter2(adQualityAdNetworkProperties: AdQualityAdNetworkProperties, adNetworkParams: AdNetworkParams) :
    AdQualityBannerAdapter(
        adQualityAdNetworkProperties,
        AdSdk.VIBER_EXCHANGE,
        adNetworkParams,
        false
    ) {

    init {
        attachAdWithInfo(
            adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null
        )
        // The provider is null when the params carry no ad, and that null is passed on as is.
        adController.addSignal(adNetworkParams.ad?.adDataProvider)
    }

    override fun attachAd(adObject: Any?, mediatorExtraData: AdInstanceInfo?) {
        // Returns without setting adHandler when the quality properties or the BaseAdInfo content
        // are missing. The adObject and mediatorExtraData arguments are not read; the params' own
        // values are used instead.
        val adQualityProperties = adQualityProperties ?: return
        val refInterstitialAdContent = adNetworkParams.ad as? BaseAdInfo<Any> ?: return
        adHandler = ViberExchangeAdapter4(
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adRef,
            adQualityProperties,
            refInterstitialAdContent
        )
    }
}
