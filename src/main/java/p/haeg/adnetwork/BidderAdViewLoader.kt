package p.haeg.adnetwork

import java.lang.ref.WeakReference

/**
 * Ties the ad view to a bidder UUID so it is attached through the keyed setAdView overload.
 */
class BidderAdViewLoader(adnetworkParams: AdNetworkParams, val bidderUUID: String) :
    AdViewLoader(adnetworkParams) {

    override fun setAdView(adView: WeakReference<Any?>) {
        try {
            setAdView(adView, bidderUUID)
        } catch (e: Exception) {
            // failures while attaching the bidder ad view are ignored
        }
    }

}
