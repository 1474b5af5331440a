/*
 * Builds a CompositeAdNetwork from the params and hands it the ad view when one is set. It stores
 * the adapter it selects back on the params, and whatever the data type, returns an
 * InMobiRewardedAdapter2.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

internal class AdSessionFactory : AdFactory2 {
    override fun create(adNetworkParams: AdNetworkParams): AdController {
        val adNetwork = CompositeAdNetwork(adNetworkParams)
        adNetworkParams.adRef?.let { adNetwork.dispatchAdView(WeakReference(it)) }

        val adInfo = adNetwork.selectAdapter()
        adNetworkParams.setAdRef(adInfo)
        adNetworkParams.ad = adInfo
        return when (adInfo?.getAdDataType()) {
            else -> InMobiRewardedAdapter2(adNetworkParams)
        }
    }
}
