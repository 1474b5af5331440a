/*
 * Controls MyTarget interstitials. A feature-flow loader with an ExoPlayer volume tracker is wired
 * at construction, verification runs on the ad reference, and each ad view is wrapped in a
 * MyTargetAdapter3 source. The loader is built in the companion before the base constructor runs,
 * so it can use only the params and the companion's cachedConfig. That config is fetched from
 * AdSdkManager2 when the companion initializes and again after each load. When a displayed ad's
 * extractor reports video format, the activity is published as player-data-ready.
 */
package p.haeg.adnetwork

import android.app.Activity

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

import kotlinx.coroutines.Dispatchers

import org.json.JSONObject

internal class MyTargetInterstitialAdapter2(adNetworkParams: AdNetworkParams) :
    BaseAdController2(adNetworkParams, createLoader(adNetworkParams), false) {

    init {
        // Runs once per instance, after the base constructor, with the params' ad reference and
        // mediator data.
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun initAdAdapter(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // With no view or no mediator data the handler is not created, and adSource keeps its
        // earlier value.
        if ((adView != null) && (mediatorExtraData != null)) {
            // The cast throws ClassCastException if params.ad is not a MediaMetaDataExtractor.
            adSource = MyTargetAdapter3(
                classNameList = features?.featuresParams?.displayActivityClassNameList,
                adFormat = AdFormat.INTERSTITIAL,
                mediatorExtraData = mediatorExtraData,
                extractor = adNetworkParams.ad as MediaMetaDataExtractor,
                eventBus = eventDispatcher,
                adObject = adView,
            )
        }
    }

    override fun extractJson(data: Any): JSONObject? {
        // Returns null when the source is not yet a MyTargetAdapter3 or its data is not a
        // JSONObject; the data argument is not read.
        return (adSource as? MyTargetAdapter3)?.extractor?.getData() as? JSONObject?
    }

    override fun load() {
        super.load()
        // Refreshes cachedConfig after the base load, so controllers created later pass the newer
        // value to their volume tracker.
        loadConfig()
    }

    override fun setAdObject(data: Any?) {
        super.setAdObject(data)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)

        activity?.let {
            val metaDataExtractor = (adSource as? MyTargetAdapter3)?.extractor
            val format = metaDataExtractor?.getFormat()

            // Only video creatives publish the event; other or unknown formats publish nothing.
            if (format != null && format == CreativeType.VIDEO) {

                eventDispatcher.publish(
                    event = AdEventType2.ON_AD_PLAYER_DATA_READY,
                    data = it,
                )
            }
        }
    }

    override fun extractAd(data: Any?, adContent: String?) = data

    override fun extractAdObject(data: Any?) = null

    companion object {
        /**
         * Shared by every instance. It is null when the manager returns nothing or an object of
         * another type, and the tracker then receives null.
         */
        var cachedConfig: InterstitialConfig3? = null

        init {
            loadConfig()
        }

        fun loadConfig() {
            AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.MYTARGET, AdFormat.INTERSTITIAL)
                .let {
                    cachedConfig = it as? InterstitialConfig3
                }
        }

        fun createLoader(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                featuresParams = FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.MYTARGET,
                    displayActivityClassNameList = listOf("com.my.target.common.MyTargetActivity"),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = createDataSource(adNetworkParams),
                ),
            )
        }

        /**
         * Reads cachedConfig at call time, so each tracker keeps whichever config was current when
         * its controller was built.
         */
        fun createDataSource(adNetworkParams: AdNetworkParams) = ExoPlayerVolumeTracker(
            cachedConfig,
            PlayerParams(
                AdSdk.MYTARGET,
                AdFormat.INTERSTITIAL,
                AdDataType.JSON,
                adNetworkParams.scope,
                AdObjectType.UNCACHEABLE,
                Dispatchers.Default,
                Dispatchers.Main,
                null,
                PlayerConfigOwner.AD,
            ),
        )

    }
}
