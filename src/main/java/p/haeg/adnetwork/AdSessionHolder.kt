/*
 * Sets up a Mintegral interstitial controller. Its flow controller is built in the companion and
 * watches the Mintegral activity classes. Construction reads the Mintegral interstitial config and
 * then starts verification of the ad reference, and initAdAdapter wraps the ad in
 * MintegralInterstitialAd2 with that config. The JSON hook reads the wrapper's campaign data, so
 * it yields null while no wrapper exists.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * Mintegral interstitial controller: the ad is wrapped in MintegralInterstitialAd2, and its JSON is
 * read from the wrapper's campaign data, as MintegralRewardedAd3 does for rewarded ads.
 */
internal class AdSessionHolder(adNetworkParams: AdNetworkParams) :
    BaseAdController2(adNetworkParams, createFlowController(adNetworkParams), false) {

    /**
     * Null when the manager holds no config of this type, because the safe cast yields null
     * instead of throwing; the wrapper then receives null.
     */
    private var config: InterstitialConfig4? = null

    init {
        // The config is read before verification, which builds the wrapper from it.
        config = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL) as? InterstitialConfig4
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun initAdAdapter(adObject: Any?, adInstanceInfo: AdInstanceInfo?) {
        // Without instance info no wrapper is made, so adSource keeps its earlier value.
        if (adInstanceInfo == null) return
        adSource = MintegralInterstitialAd2(
            adObject,
            displayActivityClassNames,
            adInstanceInfo,
            config,
            eventDispatcher
        )
    }

    /**
     * Ignores adObj and reads only from the wrapper. A missing wrapper, missing data, or data that
     * is not a JSONObject all give null.
     */
    override fun extractJson(adObj: Any): JSONObject? =
        (adSource as? MintegralInterstitialAd2)?.mintegralAd?.getData() as? JSONObject

    /**
     * Returns the object unchanged; sid is not used.
     */
    override fun extractAd(adObject: Any?, sid: String?): Any? = adObject

    /**
     * Ignores its argument and always returns the object stored in the mediator info.
     */
    override fun extractAdObject(adObject: Any?): Any? = adNetworkParams.mediatorExtraData.adObject

    companion object {
        /**
         * Lives in the companion because it must run before the instance exists, as an argument to
         * the superclass constructor.
         */
        fun createFlowController(adNetworkParams: AdNetworkParams) = FeatureFlowController(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.MINTEGRAL,
                MintegralActivityRegistry.getActivityClasses(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.placementId,
                EmptyDataListener()
            )
        )
    }
}
