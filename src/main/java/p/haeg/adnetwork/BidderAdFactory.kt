/*
 * Builds a prebid interstitial bridge for a bidder. createBridge resolves the mediation object and
 * wraps it in a BidderAdViewLoader, which it stores as the params' ad. It then picks the adapter
 * class from the loader's ad data type.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference

class BidderAdFactory(val bidderUUID: String) : AdBridgeProvider {

    override fun createBridge(adNetworkParams: AdNetworkParams): AdBridge? {
        val adObject = resolveBidder(adNetworkParams) ?: return null
        val ref = BidderAdViewLoader(adNetworkParams, bidderUUID)
        adNetworkParams.ad = ref
        ref.setAdView(WeakReference(adObject))
        return prebidMediation(adNetworkParams, ref)
    }

    private fun resolveBidder(adNetworkParams: AdNetworkParams): Any? {
        // Without in-app bidding data nothing is resolved, so createBridge returns null.
        adNetworkParams.inAppBidding ?: return null
        return MediationObjectFactory.instance.resolveAdapterObject(adNetworkParams)
    }

    private fun prebidMediation(adNetworkParams: AdNetworkParams, ref: BidderAdViewLoader): AdBridge {
        return if (ref.adDataType != AdDataType.UNKNOWN) {
            PrebidInterstitialAdapter2(adNetworkParams)
        } else {
            PrebidInterstitialAdapter(adNetworkParams)
        }
    }
}
