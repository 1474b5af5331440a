package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference

class AdHandlerFactory {

    fun createAdHandler(adNetworkParams: AdNetworkParams): AdController {
        val compositeAdNetwork = CompositeAdNetwork(adNetworkParams)
        // The view is dispatched first so the composite can build its payload before it is read.
        compositeAdNetwork.dispatchAdView(WeakReference(adNetworkParams.adRef))
        val adPayload = compositeAdNetwork.selectAdapter()
        // The ad reference is replaced by the payload, so later readers of getAdRef see the
        // payload, not the original ad; the banner's wrapper reads it as the params' ad.
        adNetworkParams.setAdRef(adPayload)
        adNetworkParams.ad = adPayload
        // Only JSON payloads use the banner adapter; a null payload and every other data type fall
        // to InMobiBannerAd.
        return when (adPayload?.getAdDataType()) {
            AdDataType.JSON -> {
                InMobiBannerAdapter(adNetworkParams)
            }
            else -> {
                InMobiBannerAd(adNetworkParams)
            }
        }
    }
}
