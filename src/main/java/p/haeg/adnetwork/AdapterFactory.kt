/*
 * Picks the banner adapter: params marked ready get MintegralBannerAdapter, all others get
 * AdMobBannerAdapter2.
 */
package p.haeg.adnetwork

class AdapterFactory : AdFactory2 {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdBaseCore {
        return if (adNetworkParams.ready) {
            MintegralBannerAdapter(adNetworkParams)
        } else {
            AdMobBannerAdapter2(adNetworkParams)
        }
    }
}
