/*
 * Builds an interstitial adapter for the BIGO_ADS SDK. The companion assembles a
 * FeatureFlowController whose FeaturesParams carry the display activity class names and a
 * MediaViewVideoTracker set up for VAST data, and hands it to the AdNetworkAdapter base. The init
 * block then passes the ad reference and mediator data to attachAdWithInfo. The attachAd override
 * wraps a non-null view in a BigoAdWrapper. When an ad activity is displayed, the base handling
 * runs and the activity is then published as player data.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class BigoInterstitialAdapter4(
    adParams: AdNetworkParams
) : AdNetworkAdapter(adParams, createAdController(adParams), false) {

    /**
     * Runs after the base constructor, so the controller built by createAdController is already in
     * place when attachAdWithInfo is called.
     */
    init {
        attachAdWithInfo(adParams.adRef, adParams.mediatorExtraData, null)
    }


    companion object {
        /**
         * Called from the superclass constructor arguments, before any instance exists, which is
         * why it sits in the companion and reads everything from adParams.
         */
        fun createAdController(
            adParams : AdNetworkParams
        ) =
            FeatureFlowController(
                FeaturesParams(
                    eventBus = adParams.eventBus,
                    coroutineScope = adParams.scope,
                    adSdk = AdSdk.BIGO_ADS,
                    displayActivityClassNameList = listDisplayActivities(),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adParams.mediatorExtraData.placementId,
                    playerMuter = createVastPlayer(adParams)
                )
            )

        /**
         * Player extraction runs on Dispatchers.Default and callbacks on Dispatchers.Main. The
         * stats preference key reuses the name of the BIGO_INTERSTITIAL_MEDIA enum entry.
         */
        fun createVastPlayer(
            adParams: AdNetworkParams
        ) = MediaViewVideoTracker(
            PlayerParams(
                adSdk = AdSdk.BIGO_ADS,
                adFormat = AdFormat.INTERSTITIAL,
                adDataType = AdDataType.VAST,
                coroutineScope = adParams.scope,
                reflectionId = AdObjectType.BIGO_INTERSTITIAL_MEDIA,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = AdObjectType.BIGO_INTERSTITIAL_MEDIA.name,
                playerConfigOwner = PlayerConfigOwner.AD

            )
        )


        /**
         * Activity class names whose display marks the interstitial as shown. attachAd reads
         * them back through featuresParams.
         */
        fun listDisplayActivities(): List<String> {
            return listOf(
                "sg.bigo.ads.api.AdActivity",
                "sg.bigo.ads.api.CompanionAdActivity"
            )
        }
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // mediatedAd is set only when both arguments are non-null and the controller state is a
        // metadata extractor. Otherwise it is left unchanged.
        if (adView != null && mediatorExtraData != null) {
            (adNetworkParams.ad as? BaseAdInfo<Any>)?.let { adDataExtractor ->
                mediatedAd = BigoAdWrapper(
                    ad = adView,
                    classNames = features?.featuresParams?.displayActivityClassNameList,
                    adFormat = AdFormat.INTERSTITIAL,
                    mediatorExtraData = mediatorExtraData,
                    extractor = adDataExtractor,
                    eventBus = eventDispatcher
                )
            }
        }
    }

    /**
     * Base handling comes first. The same activity is then the payload of ON_AD_PLAYER_DATA_READY.
     */
    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
    }

    /**
     * Returns DO_NOT_WAIT whatever the ad state is.
     */
    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * A null object is ignored, and any other value goes to onAdDisplayed.
     */
    override fun setAdObject(adObject: Any?) {
        adObject?.let { onAdDisplayed(it) }
    }
}
