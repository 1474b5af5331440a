/*
 * Builds the banner adapter for a request. A new banner ad-data object is stored on the params and
 * given the ad view, and then its data type picks the adapter class.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class AdNetworkAdapterFactory3 : AdFactory2 {

    override fun createAdapter(
            adNetworkParams: AdNetworkParams,
    ): AdBridge? {
        return VungleAdData(AdFormat.BANNER).let {
            adNetworkParams.ad = it
            it.setAdView(WeakReference(adNetworkParams.adRef))
            // JSON ad data goes to the Prebid banner adapter, and every other data type falls to
            // the default banner ad.
            when (it.getAdDataType()) {
                AdDataType.JSON -> PrebidBannerAdapter4(adNetworkParams)
                else -> VungleBannerAd(adNetworkParams)
            }
        }
    }
}
