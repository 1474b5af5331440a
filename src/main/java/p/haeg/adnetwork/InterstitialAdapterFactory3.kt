package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class InterstitialAdapterFactory3 {

    fun createInterstitialAdapter(adNetworkParams: AdNetworkParams): AdBridge {
        val instance = AdSdkManager2.getDefaultInstance()
        // When no BidMachineConfig is registered, the plain adapter is returned and no metadata
        // extractor is set.
        val config = instance.getAdapterObject(
            AdSdk.BID_MACHINE,
            AdFormat.INTERSTITIAL
        ) as? AdNetworkConfig5
        ?: return BidMachineInterstitialAdapter(adNetworkParams)

        val adData = BidMachineAdData(AdFormat.INTERSTITIAL, config)
        adData.setAdView(WeakReference(adNetworkParams.adRef))

        adNetworkParams.ad = adData

        // VAST creatives need the second adapter; isVast is read after the ad reference is set on
        // adData.
        return if (adData.isVast()) {
            BidMachineInterstitialAdapter2(adNetworkParams)
        } else {
            BidMachineInterstitialAdapter(adNetworkParams)
        }
    }
}
