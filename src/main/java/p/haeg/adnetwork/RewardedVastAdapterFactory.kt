/*
 * Picks the OpenWrap rewarded controller. A rewarded-format loader is pointed weakly at the ad
 * reference and stored on the params. VAST data then selects OpenWrapRewardedAdapter2, and every
 * other type selects OpenWrapRewardedAdapter.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class RewardedVastAdapterFactory : AdFactory2 {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdController {
        val interstitialLoader = InterstitialLoader(AdFormat.REWARDED)
        interstitialLoader.setAdView(WeakReference(adNetworkParams.adRef))
        adNetworkParams.ad = interstitialLoader

        return when (interstitialLoader.getAdDataType()) {
            AdDataType.VAST -> OpenWrapRewardedAdapter2(adNetworkParams)
            else -> OpenWrapRewardedAdapter(adNetworkParams)
        }
    }
}
