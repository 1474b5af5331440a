/*
 * Builds a controller for a mediated interstitial. It picks an info adapter by ad.isActive, gives
 * it a weak reference to the ad's view, stores it on the params and refreshes it, then wraps the
 * same params in AdMobInterstitialAdapter.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdNetworkLoader {
    fun createLoader(
        ad: AdNetworkParams,
    ): AdController {
        var adapter: BaseAdInfo<*>? = null
        // Active ads are read from extraData. Inactive ones go through the MRAID adapter with the
        // params' renderer and are read from adRef.
        if (ad.isActive) {
            adapter = AdMobInterstitialAdapter2(ad.mediatorExtraData.mediatorSdk).also {
                it.setAdView(WeakReference(ad.extraData))
            }
        } else {
            adapter = AdMobMraidAdapter(
                ad.mediatorExtraData.mediatorSdk,
                AdFormat.INTERSTITIAL,
                AdObjectType.MEDIATED_INTERSTITIAL, ad.renderer
            ).also {
                it.setAdView(WeakReference(ad.adRef))
            }
        }
        // Assigned before refresh and before the controller is built from the same params object.
        ad.ad = adapter
        adapter.refresh()

        return AdMobInterstitialAdapter(ad)
    }
}
