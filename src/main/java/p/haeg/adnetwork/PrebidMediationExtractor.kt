/*
 * Resolves the Prebid id for a mediated ad. While adDataType is still UNKNOWN, it reads the id
 * from the ad under a key that depends on the mediator and hands the view and id to handleAdView.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference

class PrebidMediationExtractor(adNetworkParams: AdNetworkParams) : BasePrebidAdapter(adNetworkParams) {
    override fun setAdView(adView: WeakReference<Any>) {
        try {
            if (adDataType == AdDataType.UNKNOWN) {
                val adId = adView.get()?.let { ad ->
                    // the extra id is stored under another key when MAX mediates the ad
                    when (adNetworkParams.mediatorExtraData.mediatorSdk) {
                        AdSdk.MAX -> extractPrebidValue(ad, "PrebidMaxMediationAdapterExtraResponseId")
                        else -> getPrebidBundleValue(ad, "PrebidBannerAdapterExtraId")
                    }
                }
                // Without an id the view is dropped here, and a later setAdView call can try again
                // as long as adDataType is still UNKNOWN.
                if (adId != null) {
                    handleAdView(adView, adId)
                }
            }
        } catch (e: Exception) {
            // lookup failures are ignored
        }
    }
}
