/*
 * Wraps the ad reference in an InterstitialLoader payload, stores it on the params, and returns
 * the VAST-specific OpenWrap adapter when the payload reports VAST data, else the default OpenWrap
 * adapter.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class InterstitialAdapterFactory : AdFactory2 {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdController {
        val adPayload = InterstitialLoader(AdFormat.INTERSTITIAL).apply {
            this.setAdView(WeakReference(adNetworkParams.adRef))
        }
        adNetworkParams.ad = adPayload
        return when (adPayload.getAdDataType()) {
            AdDataType.VAST -> OpenWrapInterstitialAdapter2(
                adNetworkParams
            )

            else -> OpenWrapInterstitialAdapter(
                adNetworkParams
            )
        }
    }
}
