/*
 * Implements BiddingAdapter by building fresh AdNetworkParams around the loaded ad and bidding
 * data. It then pairs a PrebidNativeDataExtractor with a PrebidAdWrapper whose view loader is a
 * BidderAdViewLoader for the given bidder id.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

internal class InAppBiddingBidFactory : BiddingAdapter {
    override fun createBid(
        adObject: Any?,
        inAppBidding: InAppBidding?,
        mediatorExtraData: AdInstanceInfo,
        nativeFormatClass: AdType2,
        bidderID : String?,
    ): AdPair? {
        // Returns null, building nothing, when either the bidding data or the bidder id is
        // missing.
        val inAppBidding = inAppBidding ?: return null
        val bidderID = bidderID ?: return null

        // Each bid gets its own AdIncidentHandler and its own EventBus on the shared ScopeProvider
        // scope.
        val adNetworkParams = AdNetworkParams(
            eventsBridge = AdIncidentHandler(),
            mediatorExtraData = mediatorExtraData,
            loadedAd = adObject,
            eventBus = EventBus(ScopeProvider.scope),
            inAppBidding = inAppBidding
        )

        return AdPair(
            PrebidNativeDataExtractor(),
            PrebidAdWrapper(
                inAppBidding,
                null,
                BidderAdViewLoader(adNetworkParams, bidderID),
                mediatorExtraData,
                nativeFormatClass,
                null
            )
        )
    }
}
