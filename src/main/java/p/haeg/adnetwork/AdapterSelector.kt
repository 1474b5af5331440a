package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdapterSelector {
    fun selectAdapter(adNetworkParams: AdNetworkParams): AdBridge {
        val config = VungleAdData(AdFormat.INTERSTITIAL)

        // The original ad is wrapped in a weak reference inside the config, and that config is
        // the adapter's ad data (as for the rewarded ads).
        config.setAdView(WeakReference(adNetworkParams.adRef))
        adNetworkParams.ad = config
        // Video ads go to the first adapter and all others to the second.
        return if (config.isVideo()) {
            VungleInterstitialAdapter(adNetworkParams)

        } else {
            VungleInterstitialAdapter2(adNetworkParams)
        }
    }
}
