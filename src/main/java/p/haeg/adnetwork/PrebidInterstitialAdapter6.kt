/*
 * Adapts a Prebid interstitial VAST ad. The companion builds the feature controller handed to the
 * superclass, and init reads InterstitialAdSettings, creates the video handler from it and
 * attaches the ad. attachAd wraps the ad in PrebidInAppBidding and PrebidAdWrapper, and
 * onAdDisplayed publishes the display event and schedules a video fetch. destroy removes dialog
 * listeners and cancels the video handler's jobs.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

internal class PrebidInterstitialAdapter6(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapter(
    adNetworkParams,
    createFeatureFlowController(adNetworkParams),
    false
) {

    lateinit var interstitialConfig: InterstitialAdSettings
    private val adUnitHelper = DialogCloseHandler(adNetworkParams)
    private var videoAdapter: InterstitialVideoHandler? = null


    init {
        // Must run before the video handler is created, because that step reads the lateinit
        // interstitialConfig.
        loadInterstitialConfig()
        videoAdapter = InterstitialVideoHandler(adNetworkParams, interstitialConfig)
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        val adAdapter = PrebidInAppBidding(adView)
        // displayActivityClassNameList comes from the companion's feature params, and the hard
        // cast requires adNetworkParams.ad to be a MediationInfo.
        mediatedAd = PrebidAdWrapper(
            adAdapter,
            features?.featuresParams?.displayActivityClassNameList,
            adNetworkParams.ad as MediationInfo,
            mediatorExtraData,
            AdType2.INTERSTITIAL_VAST,
            eventDispatcher
        )
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun destroy() {
        super.destroy()
        resetAdUnit()
        videoAdapter?.cancelJobs()
        // Nulling the handler makes any later onAdDisplayed skip the video fetch.
        videoAdapter = null
    }

    override fun onAdActivityDisplayed(activity: Activity) {
    }

    override fun load() {
        super.load()
        // Reloads the settings on each load, but videoAdapter is not rebuilt with them.
        loadInterstitialConfig()
    }

    override fun onAdDisplayed(ad: Any) {
        // Points the mediator data's adObject at its adRef before the display event is published.
        adNetworkParams.mediatorExtraData.adObject = adNetworkParams.mediatorExtraData.adRef
        eventDispatcher.publish(AdEventType2.ON_AD_DISPLAYED, ad)
        videoAdapter?.scheduleVideoFetch(ad)
    }

    fun resetAdUnit() {
        adUnitHelper.removeListeners()
    }

    private fun loadInterstitialConfig() {
        // Hard cast: a null or non-InterstitialAdSettings result throws.
        interstitialConfig = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.PREBID, AdFormat.INTERSTITIAL) as InterstitialAdSettings
    }

    companion object {
        /**
         * Lives in the companion so it can be called in the superclass constructor arguments,
         * before the instance exists.
         */
        fun createFeatureFlowController(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                featuresParams = FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.PREBID,
                    displayActivityClassNameList = listOf("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo"),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.getMediatorSdk(),
                    adUnitId = adNetworkParams.mediatorExtraData.getPlacementId(),
                    playerMuter = ExoPlayerVolumeMuter(
                        PlayerParams(
                            AdSdk.PREBID, AdFormat.INTERSTITIAL, AdDataType.VAST, adNetworkParams.scope,
                            AdObjectType.PREBID_INTERSTITIAL_VAST_EXOPLAYER
                        )
                    )
                )
            )
        }
    }

}
