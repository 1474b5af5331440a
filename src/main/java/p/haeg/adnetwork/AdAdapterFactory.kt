package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class AdAdapterFactory : AdFactory2 {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdController {
        // Which wrapper gets built depends on isReady(); both are built from the mediator SDK
        // only.
        val adNetwork : BaseAdInfo<Any?> = if (adNetworkParams.ready) {
            FacebookNativeAd2(
                adNetworkParams.mediatorExtraData.mediatorSdk,
                AdFormat.BANNER,
                AdObjectType.FACEBOOK_NATIVE_JSON
            )
        } else {
            FacebookBannerAdapter4(adNetworkParams.mediatorExtraData.mediatorSdk)
        }

        // The wrapper is the params' ad, and reads its data from the ad view.
        adNetworkParams.ad = adNetwork
        adNetwork.setAdView(WeakReference(adNetworkParams.adRef))
        // The Facebook banner controller takes every data type; it reads the JSON where the ad has it.
        return when (adNetwork.getAdDataType()) {
            AdDataType.JSON -> BannerPlayerAdapter(adNetworkParams)
            else -> BannerPlayerAdapter(adNetworkParams)
        }
    }
}
