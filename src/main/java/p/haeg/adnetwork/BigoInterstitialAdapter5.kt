/*
 * Builds a Bigo Ads interstitial controller. A FeatureFlowController built in the companion, with
 * the Bigo ad activity names and a JSON media video tracker, is passed to BaseAdController2, and
 * verification starts as soon as the instance exists. When initAdAdapter gets both a view and
 * mediator data, a BigoAdWrapper is made over that view using the shared eventDispatcher. After
 * base handling of a displayed ad activity, that activity is published as player data ready. The
 * current ad info's data serves as both the JSON and the extracted ad.
 */
package p.haeg.adnetwork

import android.app.Activity

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

import kotlinx.coroutines.Dispatchers

import org.json.JSONObject

/**
 * Interstitial-format adapter for Bigo Ads.
 *
 *  - The player config is owned by the ad itself ([PlayerConfigOwner.AD]) and
 *    the ad data is handled as JSON.
 *  - `ON_AD_PLAYER_DATA_READY` is published from `onActivityAttached` with
 *    the attached Activity.
 *  - `processVerification` is started right from `init`.
 */
class BigoInterstitialAdapter5(adNetworkParams: AdNetworkParams) :
    BaseAdController2(
        adNetworkParams,
        buildAdRequest(adNetworkParams),
        false,
    ) {

    /**
     * Runs after the superclass constructor, so verification gets the mediator data with a null
     * third argument before any adapter setup.
     */
    init {
        processVerification(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
        )
    }

    override fun initAdAdapter(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // With either argument null, no wrapper is created and adSource keeps its prior value.
        if (adView == null || mediatorExtraData == null) return
        // An ad that is null or not a BaseAdInfo also ends setup without a wrapper.
        val ad = adNetworkParams.ad as? BaseAdInfo<Any> ?: return

        // Null features give the wrapper null class names.
        val displayActivityClassNames = features?.featuresParams?.displayActivityClassNameList
        adSource = BigoAdWrapper(
            ad = adView,
            classNames = displayActivityClassNames,
            adFormat = AdFormat.INTERSTITIAL,
            mediatorExtraData = mediatorExtraData,
            extractor = ad,
            eventBus = eventDispatcher,
        )
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // The displayed activity is the payload.
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
    }

    /**
     * The data argument is ignored; a missing ad or non-JSON data yields null.
     */
    override fun extractJson(data: Any): JSONObject? = adNetworkParams.ad?.getData() as? JSONObject

    /**
     * Returns the data of the current ad info, if there is one.
     */
    override fun extractAd(adView: Any?, adContent: String?): Any? = adNetworkParams.ad?.getData()

    override fun setAdObject(view: Any?) {
        attachAdObject(view)
    }

    /** Nothing is read from the view for this format. */
    override fun extractAdObject(view: Any?): Any? = null

    companion object {
        private fun getActivityClassNames(): List<String> = listOf(
            "sg.bigo.ads.api.AdActivity",
            "sg.bigo.ads.api.CompanionAdActivity",
        )

        /**
         * Its result is a superclass constructor argument, so it runs before the instance exists
         * and reads only adNetworkParams.
         */
        private fun buildAdRequest(adNetworkParams: AdNetworkParams): FeatureFlowController {
            val flowParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.BIGO_ADS,
                displayActivityClassNameList = getActivityClassNames(),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = createLoaderConfig(adNetworkParams)
            )
            return FeatureFlowController(flowParams)
        }

        private fun createLoaderConfig(adNetworkParams: AdNetworkParams): MediaViewVideoTracker {
            // One object type is both the reflection id and, through its name, the stats
            // shared-preferences key.
            val objectType = AdObjectType.BIGO_INTERSTITIAL_MEDIA
            return MediaViewVideoTracker(
                playerParams = PlayerParams(
                    adSdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.JSON,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = objectType,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = objectType.name,
                    playerConfigOwner = PlayerConfigOwner.AD,
                ),
            )
        }
    }
}
