/*
 * Sets up OpenWrap rewarded ads. The companion builds the feature controller before the instance
 * exists, the constructor attaches the ad and registers its data provider as a signal, and
 * attachAd wraps the view in an AdSessionWrapper. The display activity list configured in the
 * companion reaches that wrapper through features.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class OpenWrapRewardedAdapter : AdBase {

    constructor(adNetworkParams: AdNetworkParams) : super(
        adNetworkParams,
        createAdNetworkParams(adNetworkParams),
        false
    ) {
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
        adController.addSignal(
            adNetworkParams.ad?.adDataProvider
        )
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // Nothing is attached when either the view or the mediation data is missing, and adHandler
        // keeps its previous value.
        if (adView == null || mediatorExtraData == null) return
        // The generic argument is erased, so this check only tests for BaseAdInfo; any other ad
        // type makes attachAd return silently.
        val baseAdInfo = adNetworkParams.ad as? BaseAdInfo<Any> ?: return
        adHandler = AdSessionWrapper(
            adObject = adView,
            classNameList = this.features?.featuresParams?.displayActivityClassNameList,
            adFormat = AdFormat.REWARDED,
            mediatorExtraData = mediatorExtraData,
            extractor = baseAdInfo,
            eventBus = eventDispatcher,
        )
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
    }

    companion object {
        /**
         * This runs before the instance exists, because its result is a super constructor
         * argument, so it may only read the passed AdNetworkParams.
         */
        fun createAdNetworkParams(adNetworkParams: AdNetworkParams) : FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.OPEN_WRAP_DFP,
                    displayActivityClassNameList = listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"),
                    presentationAdFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId
                )
            )
        }
    }
}
