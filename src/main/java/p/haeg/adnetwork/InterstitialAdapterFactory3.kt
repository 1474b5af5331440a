/*
 * Builds the BID_MACHINE interstitial controller. Without a registered AdNetworkConfig5 it returns
 * the plain adapter. Otherwise it wraps the config in BidMachineAdData, stores that data on the
 * params and chooses the VAST adapter when the data reports VAST.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class InterstitialAdapterFactory3 : AdFactory2 {

    override fun create(adNetworkParams: AdNetworkParams): AdController {
        val instance = AdSdkManager2.getDefaultInstance()
        // When no AdNetworkConfig5 is registered, the plain adapter is returned and no metadata
        // extractor is set.
        val config = instance.getAdapterObject(
            AdSdk.BID_MACHINE,
            AdFormat.INTERSTITIAL
        ) as? AdNetworkConfig5
        ?: return BidMachineInterstitialAdapter(adNetworkParams)

        val adData = BidMachineAdData(AdFormat.INTERSTITIAL, config)
        adNetworkParams.adRef?.let { adData.setAdView(WeakReference(it)) }

        // Set before either adapter is constructed, so both receive params that already carry this
        // data.
        adNetworkParams.ad = adData

        return if (adData.isVast()) {
            BidMachineInterstitialAdapter2(adNetworkParams)
        } else {
            BidMachineInterstitialAdapter(adNetworkParams)
        }
    }
}
