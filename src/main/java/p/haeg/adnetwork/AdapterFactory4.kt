/*
 * Picks the Moloco rewarded adapter for a set of ad network params. It first attaches ad data to
 * the params, then chooses the adapter class by that data's type.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class AdapterFactory4 : AdFactory2 {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdController {
        // Active params wrap extraData as the view. Otherwise an AdMarkupHolder is built from the
        // registered Moloco rewarded config, which becomes null if the registered object is of
        // another type, and it wraps adRef.
        val adData = if (adNetworkParams.isActive) {
            StringAdData().apply { setAdView(WeakReference(adNetworkParams.extraData)) }
        } else {
            AdMarkupHolder(
                AdSdkManager2.getDefaultInstance().getAdapterObject(
                    AdSdk.MOLOCO,
                    AdFormat.REWARDED
                ) as? MolocoRewardedConfig,
                AdObjectType.MOLOCO_REWARDED_DATA
            ).apply {
                setAdView(WeakReference(adNetworkParams.adRef))
            }
        }
        // Stored on the params before the adapter is built, so it is already set when either
        // adapter constructor receives them.
        adNetworkParams.ad = adData

        return when (adData.getAdDataType()) {
            // VAST data gets MolocoRewardedAdapter2. Every other type, including unknown, gets
            // MolocoRewardedAdapter.
            AdDataType.VAST -> MolocoRewardedAdapter2(adNetworkParams)
            else -> MolocoRewardedAdapter(adNetworkParams)
        }
    }
}
