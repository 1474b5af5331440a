/*
 * Ad-quality adapter for AdSdk.VIBER_EXCHANGE. On construction it runs verification on the
 * mediator's ad reference and adds the ad's data provider as a signal. initAdAdapter then builds
 * the ViberExchangeAdapter4 ad source from the ad-quality properties and the ad info.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.engine.AdSdk
import org.json.JSONObject

class ViberExchangeAdapter(
    adQualityAdNetworkProperties: AdQualityAdNetworkProperties,
    adNetworkParams: AdNetworkParams
) : AdQualityAdapter2(adQualityAdNetworkProperties, AdSdk.VIBER_EXCHANGE, adNetworkParams, false) {

    init {
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
        adHandler.addSignal(adNetworkParams.ad?.adDataProvider)
    }

    override fun initAdAdapter(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // adSource stays unset when the ad-quality properties are missing or the ad is not a
        // BaseAdInfo.
        getAdQualityProperties()?.let { properties ->
            (adNetworkParams.ad as? BaseAdInfo<Any>)?.let { adInfo ->
                adSource = ViberExchangeAdapter4(
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adRef,
                    properties,
                    adInfo
                )
            }
        }
    }

    /**
     * No JSON or ad object is extracted from the view by this adapter; both extractors return
     * null.
     */
    override fun extractJson(data: Any): JSONObject? = null

    override fun extractAdObject(view: Any?): Void? = null
}
