package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.engine.AdSdk

class ViberExchangeAdapter3(
    adQualityAdNetworkProperties: AdQualityAdNetworkProperties,
    adNetworkParams: AdNetworkParams
) : AdQualityAdapter3(adQualityAdNetworkProperties, AdSdk.VIBER_EXCHANGE, adNetworkParams, false) {

    init {
        // The ad object is attached before the ad info is given to the view controller.
        initAdObject(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
        adViewController.setAdInfo(
            adNetworkParams.ad?.adDataProvider
        )
    }

    override fun setupAdObject(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // No adapter is created unless both properties and a BaseAdInfo state exist; adapter then
        // stays unset.
        properties?.let { adNetworkProperties ->
            val baseAdInfo = adNetworkParams.ad as? BaseAdInfo
            baseAdInfo?.let {
                adapter = ViberExchangeAdapter(
                    adNetworkParams.mediatorExtraData.sdk,
                    adNetworkParams.mediatorExtraData.adRef,
                    adNetworkProperties,
                    baseAdInfo
                )
            }
        }
    }

}
