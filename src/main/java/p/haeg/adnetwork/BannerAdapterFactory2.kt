package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BannerAdapterFactory2 : AdFactory2 {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdController {
        val interstitialLoader = InterstitialLoader(AdFormat.BANNER)
        interstitialLoader.setAdView(WeakReference(adNetworkParams.adRef))
        // The holder's ad reference is replaced by the loader, which keeps the original only
        // through a weak reference; the banner controllers read the loader as the params' ad.
        adNetworkParams.setAdRef(interstitialLoader)
        adNetworkParams.ad = interstitialLoader

        // A VAST data type selects OpenWrapAdapter; any other type, including null, selects
        // PubmaticBannerAdapter.
        return when (interstitialLoader.getAdDataType()) {
            AdDataType.VAST -> OpenWrapAdapter(adNetworkParams)
            else -> PubmaticBannerAdapter(
                adNetworkParams
            )
        }
    }
}
