package p.haeg.adnetwork

import java.lang.ref.WeakReference

class AdFactory : AdFactory2 {
    override fun create(adNetworkParams: AdNetworkParams): AdController {
        val adapter = YandexAdapter(adNetworkParams).also {
            // showAd gets the current adRef before the adapter's data is stored as the params' ad.
            adNetworkParams.adRef?.let { ref -> it.showAd(WeakReference(ref)) }
        }
        val adParams = adapter.selectAdapter()
        adNetworkParams.ad = adParams
        return if (adapter.isReady()) {
            YandexRewardedAdapter2(adNetworkParams)
        } else {
            YandexRewardedAdapter5(adNetworkParams)
        }
    }
}
