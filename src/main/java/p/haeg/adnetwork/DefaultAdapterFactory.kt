/*
 * Fallback factory that always builds a MintegralRewardedAd3 controller.
 */
package p.haeg.adnetwork

class DefaultAdapterFactory : AdFactory2 {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdController {
        return MintegralRewardedAd3(adNetworkParams)
    }
}
