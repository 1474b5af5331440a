/*
 * Chooses the interstitial controller for a network ad. It wraps the ad source in a content
 * reader, scans it for a tag, and then picks a controller class from the detected data type. When
 * the reader yields ref ids, those go to the params' renderer and no controller is made.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class InterstitialAdapterFactory2 : AdBridgeProvider {
    override fun createBridge(adNetworkParams: AdNetworkParams): AdController? {
        val refBidAd = if (adNetworkParams.isActive) UnityAdContent(AdFormat.INTERSTITIAL)
        else BidMarkupAd(adNetworkParams.mediatorExtraData.mediatorSdk)
        // The scan target depends on isActive: the extra data when active, otherwise the ad
        // reference, and it is held only weakly.
        refBidAd.findTagIn(
            WeakReference(
                if (adNetworkParams.isActive) adNetworkParams.extraData else adNetworkParams.adRef
            )
        )
        // Non-null ref ids end the build here with null; only when they are absent is the reader
        // stored as the params' ad.
        refBidAd.getRefIds()?.let {
            adNetworkParams.renderer = it
            return null
        } ?: let {
            adNetworkParams.ad = refBidAd
        }

        return when (refBidAd.getAdDataType()) {
            AdDataType.JSON -> UnityInterstitialAd(adNetworkParams)
            AdDataType.VAST -> UnityVastInterstitialNetwork(adNetworkParams)
            // MRAID, UNKNOWN and a null type all fall back to the same controller.
            AdDataType.MRAID, AdDataType.UNKNOWN, null -> UnityInterstitialAd3(adNetworkParams)
        }
    }
}
