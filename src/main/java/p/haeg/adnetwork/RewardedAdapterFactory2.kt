/*
 * Creates a PrebidWinningBidReader, stores it in the params with a weak reference to the ad, and
 * returns PrebidBannerAdapter2 when its data type is known, PrebidBannerAdapter otherwise.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference

internal class RewardedAdapterFactory2 : AdFactory2 {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdBridge {
        return PrebidWinningBidReader(adNetworkParams).also {
            adNetworkParams.ad = it
            it.setAdView(WeakReference(adNetworkParams.adRef))
        }.let { wonBidState ->
            when {
                wonBidState.adDataType != AdDataType.UNKNOWN -> PrebidBannerAdapter2(adNetworkParams)
                else -> PrebidBannerAdapter(adNetworkParams)
            }
        }
    }
}
