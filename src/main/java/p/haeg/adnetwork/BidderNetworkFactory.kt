/*
 * Turns ad-network parameters that carry in-app bidding data into a Prebid adapter. It resolves
 * the ad object, wraps it in a loader registered on the params, then picks an adapter type. It
 * returns null when bidding data or the ad object is missing.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BidderNetworkFactory(private val bidderUuid: String) : AdBridgeProvider {

    override fun createBridge(adNetworkParams: AdNetworkParams): AdController? {
        if (adNetworkParams.inAppBidding == null) {
            return null
        }
        val adObject = MediationObjectFactory.resolveAdapterObject(adNetworkParams) ?: return null
        val prebidLoader = BidderAdViewLoader(adNetworkParams, bidderUuid).also {
            adNetworkParams.setAdRef(it)
        }
        prebidLoader.setAdView(WeakReference(adObject))
        // VAST is checked before format, so a VAST interstitial gets the player adapter; any other
        // non-interstitial gets the banner adapter.
        return when {
            prebidLoader.isVast() -> PrebidPlayerAdapter(adNetworkParams)
            adNetworkParams.mediatorExtraData.adFormat == AdFormat.INTERSTITIAL -> PrebidInterstitialAdapter(adNetworkParams)
            else -> PrebidBannerAdapter3(adNetworkParams)
        }
    }

}
