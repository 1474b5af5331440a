/*
 * Builds an ad controller for one network request: it wraps the shared properties in an ad content
 * object, stores that object on the params, and then picks the adapter class from the data type
 * that object reports.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference

class AdNetworkAdapterFactory2(private val adQualityProperties: AdQualityAdNetworkProperties) :
    AdFactory2 {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdController {
        val adDataProvider = AdQualityAdContent(adQualityProperties)
        adDataProvider.setAdView(WeakReference(adQualityProperties))

        adNetworkParams.ad = adDataProvider

        // VAST and JSON each get their own adapter, and every other data type falls through to
        // ViberExchangeAdapter2.
        return when (adDataProvider.getAdDataType()) {
            AdDataType.VAST -> {
                ViberExchangeAdapter3(adQualityProperties, adNetworkParams)
            }

            AdDataType.JSON -> {
                ViberExchangeAdapter(adQualityProperties, adNetworkParams)
            }

            else -> {
                ViberExchangeAdapter2(adQualityProperties, adNetworkParams)
            }
        }
    }
}
