package p.haeg.adnetwork

import java.lang.ref.WeakReference

/**
 * Ties the ad view to a bidder UUID so it is attached through the keyed handleBidResponse.
 */
class BidderAdViewLoader(adnetworkParams: AdNetworkParams, val bidderUUID: String) :
    PrebidBidParser(adnetworkParams) {

    override fun setAdView(adView: WeakReference<Any>) {
        try {
            handleBidResponse(adView, bidderUUID)
        } catch (e: Exception) {
            // failures while attaching the bidder ad view are ignored
        }
    }

}
