/*
 * Supplies a rewarded adapter that builds no loader, delegates controller creation to
 * BannerAdapterFactory2 and uses the params' adRef as its ad object.
 */
package p.haeg.adnetwork

class FallbackRewardedAdapter(val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams() = adNetworkParams


    override fun createLoader(): Nothing? = null

    override fun createAdapter(): AdController {
        return BannerAdapterFactory2().createAdapter(adNetworkParams)
    }
    override fun createAdObject(): Any? {
        return adNetworkParams.adRef
    }
}
