package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class RewardedAdFactory {
    fun createAd(adNetworkParams: AdNetworkParams): AdController {
        val adInfo: BaseAdInfo<Any>
        // Active params wrap the ad (adRef) in a markup parser; inactive ones wrap it in Vungle data.
        if(adNetworkParams.isActive) {
            adInfo = AdMarkupParser(AdFormat.REWARDED)
            // The view is held weakly so the ad info does not keep the ad object alive.
            adInfo.setAdView(WeakReference(adNetworkParams.adRef))
        } else {
            adInfo = VungleAdData(AdFormat.REWARDED)
            adInfo.setAdView(WeakReference(adNetworkParams.adRef))
        }
        adNetworkParams.ad = adInfo
        // The adapter choice follows the data type of the info just built; only JSON selects
        // VungleRewardedAdapter.
        return when (adInfo.getAdDataType()) {
            AdDataType.JSON -> VungleRewardedAdapter(adNetworkParams)
            else -> RewardedVungleAdapter(adNetworkParams)
        }
    }
}
