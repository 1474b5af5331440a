package p.haeg.adnetwork

import java.lang.ref.WeakReference

class AdLoaderFactory {
    fun build(adNetworkParams: AdNetworkParams): AdController {
        val loader = BidderLoader(adNetworkParams)
        // The tag search runs before the ad info is copied, so the params receive what the search
        // found.
        loader.findTagIn(WeakReference(adNetworkParams.adRef))
        adNetworkParams.ad = loader.getAdInfo()
        // Unsupported loaders get the default adapter instead of the Yandex one.
        return if (loader.isSupported()) {
            YandexBannerAdapter3(adNetworkParams)
        } else DefaultLoader(adNetworkParams)
    }
}
