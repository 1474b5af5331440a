package p.haeg.adnetwork

import java.lang.ref.WeakReference

class AdFactory : AdFactory2 {
    override fun create(adNetworkParams: AdNetworkParams): AdBridge {
        val adapter = YandexAdapter(adNetworkParams).also {
            // showAd gets the current adRef before it is replaced by the adapter's params below.
            it.showAd(WeakReference(adNetworkParams.adRef))
        }
        val adParams = adapter.getAdParams()
        adNetworkParams.setAdRef(adParams)
        return if (adapter.isReady()) {
            YandexRewardedAdapter2(adNetworkParams)
        } else {
            YandexRewardedAdapter5(adNetworkParams)
        }
    }
}
