/*
 * Reads the winning Prebid bid from a banner view or an interstitial or rewarded ad unit, and
 * stores its markup and creative id on the base adapter.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.RewardedAdUnit
import org.prebid.mobile.rendering.bidding.data.bid.Bid

class PrebidWinningBidReader(adNetworkParams: AdNetworkParams) :
    BasePrebidAdapter(adNetworkParams) {

    override fun setAdView(adView: WeakReference<Any>) {
        // Any exception is swallowed. If setCreativeId fails, the markup already set stays in
        // place.
        try {
            // This returns at once unless adDataType is still UNKNOWN, as it also does for a
            // cleared reference or a missing bid.
            if (adDataType != AdDataType.UNKNOWN) return

            val viewRef = adView.get() ?: return
            val winningBid: Bid = when (viewRef) {
                is BannerView -> viewRef.bidResponse?.winningBid
                is InterstitialAdUnit -> viewRef.bidResponse?.winningBid
                is RewardedAdUnit -> viewRef.bidResponse?.winningBid
                else -> null
            } ?: return

            setAdMarkup(winningBid.adm)
            val crid = winningBid.crid
            setCreativeId(crid)
        } catch (_: Exception) {
        }
    }
}
