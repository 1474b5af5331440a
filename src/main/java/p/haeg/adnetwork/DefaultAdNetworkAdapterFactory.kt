/*
 * Picks an ad-info object by ad format (UnityAdContent for rewarded, UnityRewardedAdapter2
 * otherwise) and gives it a weak reference to the ad object. It then either copies the info's
 * existing reference ids into the params and returns no bridge, or stores the info on the params
 * and picks a bridge by its ad data type.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class DefaultAdNetworkAdapterFactory : AdBridgeProvider {
    override fun createBridge(adNetworkParams: AdNetworkParams): AdBridge? {
        val baseAdInfo : BaseAdInfo<Any> = if (adNetworkParams.mediatorExtraData.adFormat == AdFormat.REWARDED) {
            UnityAdContent(AdFormat.REWARDED)
        } else {
            UnityRewardedAdapter2(adNetworkParams.mediatorExtraData.mediatorSdk)
        }
        baseAdInfo.setAdView(WeakReference(adNetworkParams.adRef))
        val currentRefIds = baseAdInfo.getRefIds()
        // When ref ids are present, no bridge is built and the caller gets null, with the ids left
        // in adNetworkParams.renderer.
        if (currentRefIds != null) {
            adNetworkParams.renderer = currentRefIds
            return null
        }
        adNetworkParams.ad = baseAdInfo
        // MRAID, UNKNOWN and a null data type all fall back to UnityRewardedAd2.
        return when (baseAdInfo.getAdDataType()) {
            com.mibefen.sdk.engine.adformat.AdDataType.JSON -> UnityRewardedAdapter(adNetworkParams)
            com.mibefen.sdk.engine.adformat.AdDataType.VAST -> VastAdAdapter(adNetworkParams)
            com.mibefen.sdk.engine.adformat.AdDataType.MRAID,
            com.mibefen.sdk.engine.adformat.AdDataType.UNKNOWN, null -> UnityRewardedAd2(adNetworkParams)
        }
    }
}
