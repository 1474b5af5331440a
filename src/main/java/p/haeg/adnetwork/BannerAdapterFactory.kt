/*
 * Builds the controller for a banner ad from the given params. It first picks an ad-info object by
 * the ready flag, then stores that object on the params and gives it the ad view. Finally it picks
 * the controller class from the data type that the ad info reports.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class BannerAdapterFactory : AdFactory2 {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdController {

        val adInfo: BaseAdInfo<Any> = if (adNetworkParams.ready) {
            val sdk = adNetworkParams.mediatorExtraData.mediatorSdk
            GamNativeAdMetaDataExtractor(sdk, AdFormat.BANNER, AdmobGamNativeAdReflectionIds(AdObjectType.GAM_NATIVE_JSON))

        } else {
            // The cast throws if the manager returns anything other than a GamBannerConfig for GAM
            // banners.
            val gamAdapterConfig = AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.GAM,
                AdFormat.BANNER
            ) as GamBannerConfig
            val mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk
            ImpressionTracker(gamAdapterConfig, mediatorSdk, AdFormat.BANNER, AdObjectType.Y1)
        }

        // Set before either adapter is built, so the params already carry the chosen ad info when
        // they are passed in.
        adNetworkParams.ad = adInfo
        // Held weakly, so this reference alone does not keep the view alive.
        adInfo.setAdView(WeakReference(adNetworkParams.adRef))
        // JSON data gets GamBannerAdapter2, and every other data type falls back to GamBannerAd.
        return when (adInfo.getAdDataType()) {
            AdDataType.JSON -> {
                GamBannerAdapter2(adNetworkParams)
            }

            else -> {
                GamBannerAd(adNetworkParams)
            }
        }


    }
}
