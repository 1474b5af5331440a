/*
 * Adapts a native ad won on the Viber exchange. At construction it asks the registered exchange
 * protocol for the winning bid for this ad unit. createLoader returns a JSON extractor and
 * exchange adapter only when that bid exists with a known content type, otherwise an empty pair.
 * The ad object is the bid's WebView, and release drops the bid properties.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

class ViberNativeAdNetwork(val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams() = adNetworkParams


    private var adProperties: AdQualityAdNetworkProperties? = null

    init {
        adProperties = run {
            val tempAdObj: Any =
                adNetworkParams.mediatorExtraData.adRef ?: Unit
            run {
                // The cast is to a nullable type, so an unregistered protocol gives null
                // properties instead of throwing.
                val result =
                    (AdSdkManager.adNetworkProtocols[AdSdk.VIBER_EXCHANGE] as AdQualityAdNetworkProtocol?)
                        ?.getWinningBid(adNetworkParams.mediatorExtraData.adUnitId, AdFormat.NATIVE, tempAdObj)

                result
            }
        }
    }

    override fun createLoader(): AdPair {
        // Both a non-null bid and a content type other than UNKNOWN are required; otherwise both
        // loader parts are null.
        return if (adProperties != null && adProperties?.contentType != AdDataType.UNKNOWN) {
            AdPair(
                NativeAdJsonExtractor(),
                ViberExchangeAdapter4(
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adRef,
                    adProperties!!,
                    AdQualityAdContent(adProperties!!)
                )
            )
        } else {
            AdPair(null, null)
        }
    }

    override fun release() {
        super.release()
        // After release, createAdObject returns null and createLoader returns an empty pair.
        adProperties = null
    }

    override fun createAdObject(): WebView? {
        return adProperties?.webViewRef
    }

    override fun createAdapter(): Nothing? {
        return null
    }
}
