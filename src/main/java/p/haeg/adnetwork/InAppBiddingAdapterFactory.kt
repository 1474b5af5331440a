package p.haeg.adnetwork

import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

import java.lang.ref.WeakReference

/**
 * Returns null when there is no in-app bidding object; otherwise the bid data decides between the
 * VAST adapter and the plain one.
 */
internal class InAppBiddingAdapterFactory : AdBridgeProvider {
    override fun createBridge(adNetworkParams: AdNetworkParams): AdController? {
        return if (adNetworkParams.inAppBidding == null) {
            null
        } else {
            // Create a new instance of NimbusBidData using adNetworkParams
            val bidData = NimbusBidData(adNetworkParams)

            // Set the bid data in adNetworkParams
            adNetworkParams.setAdRef(bidData)
            adNetworkParams.ad = bidData

            // Set the view in the bid data
            bidData.setAdView(WeakReference<InAppBidding>(adNetworkParams.inAppBidding))

            // Create the appropriate bridge based on whether VAST is enabled
            if (bidData.isVast()) {
                // If VAST is enabled, create a NimbusBannerAdapter2 with adNetworkParams
                NimbusBannerAdapter2(adNetworkParams)
            } else {
                // Otherwise, create a NimbusBannerAdapter with adNetworkParams
                NimbusBannerAdapter(adNetworkParams)
            }
        }
    }
}
