/*
 * Picks the Moloco adapter for an ad. It wraps the ad data in a holder, stores the holder on the
 * params, and chooses the VAST adapter only when the holder reports VAST data.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class MolocoAdNetworkFactory : AdFactory2 {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdBridge {
        // Active params wrap extraData directly. Otherwise the holder gets the default Moloco
        // interstitial config, which is null if the adapter object has another type.
        val ad = if (adNetworkParams.isActive) {
            StringAdData().also {
                it.setAdView(WeakReference(adNetworkParams.extraData))
            }
        } else {
            val config = AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.MOLOCO,
                AdFormat.INTERSTITIAL
            ) as? InterstitialAdConfig
            AdMarkupHolder(
                config,
                AdObjectType.MOLOCO_INTERSTITIAL_DATA
            ).also {
                it.setAdView(WeakReference(adNetworkParams.adRef))
            }
        }
        // Set before either adapter is constructed, so the params passed to it already carry this
        // ad.
        adNetworkParams.ad = ad

        return when (ad.getAdDataType()) {
            AdDataType.VAST -> {
                MolocoInterstitialAdapter(adNetworkParams)
            }

            else -> {
                MolocoInterstitialAdapter2(adNetworkParams)
            }
        }
    }
}
