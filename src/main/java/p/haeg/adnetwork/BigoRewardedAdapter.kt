/*
 * Adapts Bigo rewarded ads to the base ad controller. The companion builds a FeatureFlowController
 * holding the two Bigo activity class names and a MediaViewVideoTracker, and passes it to the base
 * constructor. init then starts processVerification with the ad reference. initAdAdapter wraps the
 * ad view in a BigoAdWrapper on the controller's eventDispatcher, the same one
 * onAdActivityDisplayed publishes ON_AD_PLAYER_DATA_READY to. Ad and JSON extraction read the data
 * held by adNetworkParams.ad.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class BigoRewardedAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdController2(
        adNetworkParams,
        createBigoParams(adNetworkParams),
        false
    ) {

    override fun initAdAdapter(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // The wrapper is set only when both arguments are non-null and adNetworkParams.ad is a
        // BaseAdInfo; otherwise adSource keeps its earlier value. classNames is read from features
        // and is null if features or its params are null.
        if (adView != null && mediatorExtraData != null) {
            (adNetworkParams.ad as? BaseAdInfo<Any>)?.let { baseAdInfo ->
                adSource = BigoAdWrapper(
                    ad = adView,
                    classNames = features?.featuresParams?.displayActivityClassNameList,
                    adFormat = AdFormat.REWARDED,
                    mediatorExtraData = mediatorExtraData,
                    extractor = baseAdInfo,
                    eventBus = eventDispatcher
                )
            }
        }
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // Published only after the base handling has run for this activity.
        eventDispatcher.publish(
            AdEventType2.ON_AD_PLAYER_DATA_READY,
            activity
        )
    }

    override fun extractJson(data: Any): JSONObject? {
        // Null when the ad is missing or its data is not a JSONObject.
        return (adNetworkParams.ad?.getData() as? JSONObject)
    }

    override fun extractAd(view: Any?, adContent: String?): Any? {
        return adNetworkParams.ad?.getData()
    }

    override fun setAdObject(view: Any?) {
        attachAdObject(view)
    }

    override fun extractAdObject(view: Any?): Any? {
        return null
    }

    /**
     * Runs after the base constructor, which has already received the FeatureFlowController built
     * in the companion.
     */
    init {
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    companion object {

        /**
         * Extraction runs on Dispatchers.Default and callbacks on Dispatchers.Main; the stats key
         * is the enum constant's name, BIGO_REWARDED_MEDIA.
         */
        private fun createPlayerParams(adNetworkParams: AdNetworkParams) =
            MediaViewVideoTracker(
                playerParams = PlayerParams(
                    adSdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdDataType.JSON,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.BIGO_REWARDED_MEDIA,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = AdObjectType.BIGO_REWARDED_MEDIA.name,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )

        private fun createBigoParams(adNetworkParams: AdNetworkParams) =
            FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.BIGO_ADS,
                    presentationAdFormat = AdFormat.REWARDED,
                    displayActivityClassNameList = getActivityClasses(),
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placementId,
                    playerMuter = createPlayerParams(adNetworkParams)
                )
            )

        private fun getActivityClasses() =
            listOf(
                "sg.bigo.ads.api.AdActivity",
                "sg.bigo.ads.api.CompanionAdActivity"
            )
    }
}
