/*
 * Contract for turning a loaded ad plus in-app bidding data into an AdPair, or null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

interface BiddingAdapter {
    fun createBid(adObject: Any?, inAppBidding: InAppBidding?, mediatorExtraData: AdInstanceInfo, nativeFormatClass: AdType2, bidderID : String?): AdPair?
}
