package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Always builds an interstitial; the original ad reference is wrapped in a weak reference and the
 * extractor becomes the params' ad.
 */
class MyTargetAdapterFactory : AdFactory2 {

    override fun create(adNetworkParams: AdNetworkParams): AdController {
        val format = AdFormat.INTERSTITIAL
        val adapter = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.MYTARGET, format)

        val config = adapter as? InterstitialConfig3

        val objectExtractor = MediaMetaDataExtractor(format, config)
        adNetworkParams.adRef?.let { objectExtractor.setAdView(WeakReference(it)) }
        adNetworkParams.ad = objectExtractor
        // The extractor's isJsonType flag selects which interstitial adapter handles the ad.
        return if (objectExtractor.isJsonType()) MyTargetInterstitialAdapter2(adNetworkParams)
        else MyTargetInterstitialAdapter4(adNetworkParams)
    }
}
