/*
 * Adapts a banner ad for a mediation flow. A companion helper builds the feature-flow controller
 * for the base constructor, set to banner format, the VUNGLE SDK, no display activity classes and
 * an EmptyDataListener as muter. Construction then starts verification on the ad reference. Ad
 * data comes from the network params rather than the view. JSON comes from the ad source wrapper,
 * which initAdAdapter creates only when mediator data is present and the ad is VungleAdData.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class PrebidBannerAdapter4(adNetworkParams: AdNetworkParams) :
    BaseAdController2(adNetworkParams, createBannerParams(adNetworkParams), true) {

    companion object BannerParamsFactory {
        /**
         * Called while the base constructor's arguments are evaluated, so it can read only the
         * params argument and no instance state.
         */
        private fun createBannerParams(adNetworkParams: AdNetworkParams): FeatureFlowController = with(adNetworkParams) {
            FeatureFlowController(
                FeaturesParams(
                    eventBus = eventBus,
                    coroutineScope = scope,
                    adSdk = AdSdk.VUNGLE,
                    displayActivityClassNameList = emptyList(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = mediatorExtraData.mediatorSdk,
                    adUnitId = mediatorExtraData.placementId,
                    playerMuter = EmptyDataListener(),
                )
            )
        }
    }

    init {
        // Init blocks run after the base constructor, so the controller passed above already
        // exists when verification starts.
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAd(view: Any?, adContent: String?): Any? {
        return adNetworkParams.ad?.getData()
    }

    override fun extractAdObject(view: Any?): Nothing? {
        return null
    }

    override fun extractJson(data: Any): JSONObject? {
        // The format counter is updated only after initAdAdapter has set an ad source that has a
        // unit config; before that, this step is skipped.
        adSource?.adUnitConfig?.let { adType ->
            adHandler?.adParams?.adFormatCounter(adType)
        }
        // Yields null when there is no source or wrapper, or when the wrapper's data is not a
        // JSONObject.
        return adSource?.getAdViewWrapper()?.getData() as? JSONObject
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
    }

    override fun initAdAdapter(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // A null argument or an ad that is not VungleAdData leaves adSource unchanged. The
        // argument only gates creation, because the wrapper receives the params' own mediator
        // data.
        if (mediatorExtraData != null) {
            (adNetworkParams.ad as? VungleAdData)?.let { adData ->
                runSafely {
                    adSource = VungleAdWrapper(
                        adView,
                        null,
                        adNetworkParams.mediatorExtraData,
                        AdFormat.BANNER,
                        adData,
                        adNetworkParams.eventBus
                    )
                }
            }
        }
    }
}
