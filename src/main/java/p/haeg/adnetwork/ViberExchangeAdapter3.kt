/*
 * Ad quality adapter for VIBER_EXCHANGE ads. Construction runs processVerification on the ad
 * reference and adds the ad's adDataProvider to the handler as a signal. initAdAdapter builds a
 * ViberExchangeAdapter4 as adSource when ad quality properties exist and the ad is a BaseAdInfo.
 * JSON and ad-object extraction return null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.engine.AdSdk
import org.json.JSONObject

class ViberExchangeAdapter3(
    adQualityAdNetworkProperties: AdQualityAdNetworkProperties,
    adNetworkParams: AdNetworkParams
) : AdQualityAdapter2(adQualityAdNetworkProperties, AdSdk.VIBER_EXCHANGE, adNetworkParams, false) {

    init {
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
        adHandler.addSignal(
            adNetworkParams.ad?.adDataProvider
        )
    }

    override fun initAdAdapter(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        getAdQualityProperties()?.let { adNetworkProperties ->
            val baseAdInfo = adNetworkParams.ad as? BaseAdInfo<Any>
            baseAdInfo?.let {
                adSource = ViberExchangeAdapter4(
                    adNetworkParams.mediatorExtraData.sdk,
                    adNetworkParams.mediatorExtraData.adRef,
                    adNetworkProperties,
                    baseAdInfo
                )
            }
        }
    }

    override fun extractJson(data: Any): JSONObject? = null

    override fun extractAdObject(view: Any?): Any? = null
}
