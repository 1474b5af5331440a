/*
 * Builds a Prebid ExoPlayer rewarded adapter for one bidder UUID. Before that, it installs a
 * bidder loader as the params' ad and hands it the resolved ad object.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class UuidBidderLoader(private val bidderUUID: String) : AdBridgeProvider {

    override fun createBridge(adNetworkParams: AdNetworkParams): AdController? {
        // Null is returned, and nothing is built, when the format is missing or no adapter object
        // resolves.
        adNetworkParams.mediatorExtraData.adFormat ?: return null
        val adObject =
            MediationObjectFactory.instance.resolveAdapterObject(adNetworkParams) ?: return null

        val bidderLoader = BidderAdViewLoader(adNetworkParams, bidderUUID)
        // adNetworkParams.ad is replaced before the adapter is built from these same params.
        adNetworkParams.ad = bidderLoader
        bidderLoader.setAdView(WeakReference(adObject))

        return PrebidExoplayerRewardedAdapter(adNetworkParams)
    }
}
