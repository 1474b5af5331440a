/*
 * Builds the rewarded-ad controller for Bigo Ads: it wraps the ad in a payload chosen by whether
 * the params are active, stores that payload on the params, and then picks the adapter class from
 * the payload's data type.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BigoRewardedAdapterFactory : AdFactory2 {

    override fun create(adNetworkParams: AdNetworkParams): AdController {
        val adapter = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.BIGO_ADS, AdFormat.REWARDED) as BigoRewardedConfig
        
        // Active params wrap extraData in AdPayload2; otherwise adRef goes into a
        // BigoAdResponseData.
        val adPayload = if (adNetworkParams.isActive) {
            AdPayload2(AdFormat.REWARDED, adapter).apply {
                setAdView(WeakReference(adNetworkParams.extraData))
            }
        } else {
            BigoAdResponseData(
                AdFormat.REWARDED, 
                adapter, 
                BigoRefIdParams(AdObjectType.BIGO_REWARDED_DATA)
            ).apply {
                setAdView(WeakReference(adNetworkParams.adRef))
            }
        }
        // Set before any adapter is built, so the params each adapter receives already hold the
        // payload.
        adNetworkParams.ad = adPayload
        
        // JSON selects BigoRewardedAdapter, VAST selects BigoRewardedAdapter3, and any other type
        // falls to BigoRewardedAdapter2.
        return when (adPayload.getAdDataType()) {
            AdDataType.JSON -> BigoRewardedAdapter(adNetworkParams)
            AdDataType.VAST -> BigoRewardedAdapter3(adNetworkParams)
            else -> BigoRewardedAdapter2(adNetworkParams)
        }
    }
}
