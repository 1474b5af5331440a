/*
 * Connects an interstitial ad to the tracking pipeline. The companion builds the feature
 * controller that is handed to the superclass. The init block attaches the ad reference with its
 * mediator data and registers the ad's data provider as a signal. attachAd wraps the view in an
 * AdSessionWrapper for the interstitial format, and load runs the setup hook again after the
 * superclass load.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class OpenWrapInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter(adNetworkParams, Factory.createParams(adNetworkParams), false) {

    init {
        init()
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null
        )
        webViewAd.addSignal(adNetworkParams.ad?.adDataProvider)
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // Without both the view and its mediator data no tracker is built and mediatedAd stays as
        // it was.
        if (adView == null || mediatorExtraData == null) return
        // Only the class is checked at runtime and the generic argument is not, so any BaseAdInfo
        // passes this cast.
        val extractor = adNetworkParams.ad as? BaseAdInfo<Any> ?: return
        mediatedAd =
            AdSessionWrapper(
                adView,
                features?.featuresParams?.displayActivityClassNameList,
                AdFormat.INTERSTITIAL,
                mediatorExtraData,
                extractor,
                eventDispatcher
            )
    }

    override fun load() {
        super.load()
        init()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
    }

    fun init() {
    }


    companion object Factory {
        /**
         * Runs before the init block, because its result is an argument to the superclass
         * constructor. It lists one full-screen activity class name and takes the mediator and
         * placement from the ad's mediator data.
         */
        fun createParams(adNetworkParams: AdNetworkParams): FeatureFlowController = FeatureFlowController(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.OPEN_WRAP_DFP,
                listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.placementId,
                EmptyDataListener()
            )
        )
    }
}
