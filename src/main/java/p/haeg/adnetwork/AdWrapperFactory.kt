/*
 * Asks a CompositeAdNetwork to select an adapter for the given params, writes that selection back
 * into the params, and returns an InMobiInterstitialAd built from them.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class AdWrapperFactory : AdFactory2 {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdBridge {

        val compositeAdNetwork = CompositeAdNetwork(adNetworkParams)
        compositeAdNetwork.dispatchAdView(WeakReference(adNetworkParams.adRef))

        val adInfom = compositeAdNetwork.selectAdapter()

        adNetworkParams.setAdRef(adInfom)
        adNetworkParams.ad = adInfom
        adInfom?.getAdDataType()

        val inMobiInterstitialAd = InMobiInterstitialAd(adNetworkParams)

        return inMobiInterstitialAd
    }

}
