/*
 * Picks the rewarded adapter by looking up the rewarded config stored under AdSdk.BID_MACHINE.
 * When that config is an AdNetworkConfig5, it wraps it in a BidMachineAdData, stores that on the
 * params, and picks BidMachineRewardedAdapter2 when the data is VAST.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdDataFactory : AdFactory2 {
    override fun create(adNetworkParams: AdNetworkParams): AdController {
        return when (val config = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.BID_MACHINE, AdFormat.REWARDED)) {
            is AdNetworkConfig5 -> {
                val bmAdData =
                    BidMachineAdData(AdFormat.REWARDED, config)
                adNetworkParams.adRef?.let { bmAdData.setAdView(WeakReference(it)) }
                // params.ad is assigned before either adapter is built from the same params.
                adNetworkParams.ad = bmAdData
                return if (bmAdData.isVast()) {
                    BidMachineRewardedAdapter2(adNetworkParams)
                } else {
                    BidMachineRewardedAdapter(adNetworkParams)
                }
            }
            else -> return BidMachineRewardedAdapter(adNetworkParams)
        }
    }
}
