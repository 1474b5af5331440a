/*
 * Builds a banner ad controller. It picks an ad-info extractor by the params' ready flag, stores
 * that extractor on the params, gives it the ad reference through a weak reference, and then
 * chooses the controller by the data type the extractor reports.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class AdapterFactory3 : AdFactory2 {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdController {
        val network = adNetworkParams.mediatorExtraData.sdk
        val mediaAdapter: BaseAdInfo<Any> =
            if (adNetworkParams.ready) {
                val adNetworkData = AdmobGamNativeAdReflectionIds(AdObjectType.ADMOB_NATIVE_JSON)
                GamNativeAdMetaDataExtractor(network, AdFormat.BANNER, adNetworkData)
            }else BannerAdLoader(network)
        adNetworkParams.ad = mediaAdapter
        mediaAdapter.setAdView(WeakReference(adNetworkParams.adRef))
        // Only JSON data gets BannerPlayerAdapter; every other type, including unknown, falls
        // through to AdMobBannerAdapter2.
        return when (mediaAdapter.getAdDataType()) {
            AdDataType.JSON -> BannerPlayerAdapter(adNetworkParams)
            else -> AdMobBannerAdapter2(adNetworkParams)
        }
    }
}
