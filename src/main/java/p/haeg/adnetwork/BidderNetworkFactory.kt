package p.haeg.adnetwork

import java.lang.ref.WeakReference

class BidderNetworkFactory(private val bidderUuid: String) : AdBridgeProvider {

    /**
     * Returns null when the ad has no in-app bidding data or no adapter object resolves. The
     * loader is registered as the ad ref before its type checks run, and a player ad takes
     * priority over an interstitial.
     */
    override fun createBridge(adNetworkParams: AdNetworkParams): AdController? {
        if (adNetworkParams.inAppBidding == null) {
            return null
        }
        val adObject = MediationObjectFactory.resolveAdapterObject(adNetworkParams) ?: return null
        val prebidLoader = BidderAdViewLoader(adNetworkParams, bidderUuid).also {
            adNetworkParams.setAdRef(it)
        }
        prebidLoader.setAdView(WeakReference(adObject))
        return when {
            prebidLoader.isPlayerAd() -> PrebidPlayerAdapter(adNetworkParams)
            prebidLoader.isInterstitialAd() -> PrebidInterstitialAdapter(adNetworkParams)
            else -> PrebidBannerAdapter3(adNetworkParams)
        }
    }

}
