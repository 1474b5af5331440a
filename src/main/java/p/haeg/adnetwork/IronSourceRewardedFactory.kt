/*
 * Builds the IronSource rewarded-ad controller. It picks a metadata extractor and a source object
 * according to whether the params are active, and stores the extractor on the params. It then
 * chooses the controller class from the extractor's data type.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class IronSourceRewardedFactory : AdFactory2 {

    override fun create(adNetworkParams: AdNetworkParams): AdController? {
        val adConfig = AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.IRONSOURCE, AdFormat.REWARDED
        ) as RewardedAdConfig2

        val metaDataExtractor: BaseAdInfo<Any>
        val adObject: Any?

        if (adNetworkParams.isActive) {
            // Active params feed extraData to a JSON extractor. Otherwise a parser built from the
            // IronSource rewarded config, the mediator and the "placement_id" placement reads the
            // ad reference.
            metaDataExtractor = JsonAdData(AdFormat.REWARDED)
            adObject = adNetworkParams.extraData

        } else {
            metaDataExtractor = RewardedAdJsonParser(
                adConfig,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.resolvePlacement("placement_id")
            ) as BaseAdInfo<Any>
            adObject = adNetworkParams.adRef
        }

        metaDataExtractor.setAdView(WeakReference(adObject))
        adNetworkParams.ad = metaDataExtractor
        // A JSON data type yields IronSourceRewardedAd; any other type yields RewardedAdapter.
        if (metaDataExtractor.getAdDataType() == AdDataType.JSON) {
            return IronSourceRewardedAd(adNetworkParams)
        } else {
            return RewardedAdapter(adNetworkParams)
        }
    }
}
