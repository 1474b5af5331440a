/*
 * Builds the controller for an IronSource banner. It looks up the banner adapter configuration and
 * chooses an ad-data resolver. It hands that resolver the ad reference, stores it on the params
 * and initialises it. Finally it wraps the params in IronSourceBannerWrapper.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class IronSourceBannerFactory : AdFactory2 {

    override fun create(adNetworkParams: AdNetworkParams): AdController {
        val adNetworkConfig =
            AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.IRONSOURCE,
                AdFormat.BANNER
            ) as BannerAdNetworkDetails

        val adDataResolver: BaseAdInfo<Any>
        val ref: Any?
        if (adNetworkParams.isActive) {
            ref = adNetworkParams.extraData
            adDataResolver = JsonAdData(AdFormat.BANNER)
        } else {
            ref = adNetworkParams.adRef
            adDataResolver = IronSourceBannerAdData(
                adNetworkConfig,
                adNetworkParams.mediatorExtraData.getMediationSdk(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.getAdUnitId()
            )
        }

        adDataResolver.setAdView(WeakReference(ref))
        adNetworkParams.ad = adDataResolver
        adDataResolver.init()

        return IronSourceBannerWrapper(
            adNetworkParams
        )
    }

}
