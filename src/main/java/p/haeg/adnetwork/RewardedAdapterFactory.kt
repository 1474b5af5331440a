/*
 * Builds a Prebid-based controller for a rewarded ad. A winning bid reader is stored on the params
 * and pointed weakly at the ad reference. The controller class then depends on whether the reader
 * identified a data type.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference

class RewardedAdapterFactory : AdFactory2 {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdController {
        val prebidReader = PrebidWinningBidReader(adNetworkParams)
        adNetworkParams.ad = prebidReader
        prebidReader.setAdView(WeakReference(adNetworkParams.adRef))

        // Any known type, such as VAST or JSON, picks PrebidInterstitialAdapter6; UNKNOWN picks
        // PrebidInterstitialAdapter4.
        if (prebidReader.adDataType != AdDataType.UNKNOWN) {
            return PrebidInterstitialAdapter6(adNetworkParams)
        } else {
            return PrebidInterstitialAdapter4(adNetworkParams)
        }
    }
}
