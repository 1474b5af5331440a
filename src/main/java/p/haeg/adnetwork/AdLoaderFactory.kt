package p.haeg.adnetwork

import java.lang.ref.WeakReference

class AdLoaderFactory : AdFactory2 {
    override fun create(adNetworkParams: AdNetworkParams): AdController {
        val loader = YandexBannerNetwork(adNetworkParams)
        // The tag search runs before the ad info is copied, so the params receive what the search
        // found.
        adNetworkParams.adRef?.let { loader.loadAd(WeakReference(it)) }
        adNetworkParams.ad = loader.selectAdapter()
        // Non-HTML banners get the JSON banner adapter instead of the web view one.
        return if (loader.isAdReady()) {
            YandexBannerAdapter3(adNetworkParams)
        } else YandexBannerAdapter4(adNetworkParams)
    }
}
