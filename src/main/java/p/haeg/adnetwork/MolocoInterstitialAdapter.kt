/*
 * Moloco interstitial adapter. Before the parent constructor runs, the companion builds a feature
 * flow controller that carries an ExoPlayer muter set up for VAST. The init block then looks up
 * the SDK's interstitial object and attaches the ad from the params. attachAd wraps the raw ad in
 * a MolocoAdWrapper sharing the adapter's event dispatcher, an event is published whenever an ad
 * activity is shown, and load repeats the SDK object lookup.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

/**
 * buildSession is called in the super-constructor argument list, so it runs before this class's
 * init block and works only from the params.
 */
class MolocoInterstitialAdapter(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(adNetworkParams, buildSession(adNetworkParams), false) {
    var sdkInstance: InterstitialAdConfig? = null
    init {
        // sdkInstance is resolved first, then the params' ad reference and mediator info are
        // attached, with null as the last argument.
        resolveSdkInstance()
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun getVerificationStatus(): VerificationStatus {
        // Returns DO_NOT_WAIT every time, whatever the ad.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // Publishes ON_AD_PLAYER_DATA_READY with the shown activity, after the parent has handled
        // the display.
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun attachAd(adObject: Any?, mediatorExtraData: AdInstanceInfo?) {
        // Nothing is wrapped when the ad object or the mediator info is null; mediatedAd then
        // keeps its previous value.
        if (adObject != null && mediatorExtraData != null) {
            runSafely {
                // The params' ad must be a BaseAdInfo; otherwise the lambda returns early and no
                // wrapper is made.
                val refInterstitialAdContent = adNetworkParams.ad as? BaseAdInfo<Any> ?: return@runSafely

                mediatedAd = MolocoAdWrapper(
                    ad = adObject,
                    features?.featuresParams?.displayActivityClassNameList,
                    AdFormat.INTERSTITIAL,
                    mediatorExtraData,
                    extractor = refInterstitialAdContent,
                    eventBus = eventDispatcher
                )
            }
        }
    }

    override fun load() {
        super.load()
        // The lookup runs again on each load, so sdkInstance follows the manager's current object.
        resolveSdkInstance()
    }

    override fun setAdObject(adObject: Any?) {
        super.setAdObject(adObject)
    }

    fun resolveSdkInstance() {
        // The safe cast turns a missing or differently typed adapter object into null instead of
        // an exception.
        sdkInstance = AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.MOLOCO, AdFormat.INTERSTITIAL
        ) as? InterstitialAdConfig
    }

    companion object ParamsFactory {
        /**
         * Feature parameters combine the params' event bus, scope and mediator placement with the
         * three Moloco renderer activity class names (VAST, MRAID, static) that count as ad
         * display activities.
         */
        fun buildSession(adNetworkParams: AdNetworkParams): FeatureFlowController {
            val featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.MOLOCO,
                displayActivityClassNameList = listOf(
                    "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                    "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity",
                    "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticAdActivity"
                ),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = buildAdSettings(adNetworkParams)
            )
            return FeatureFlowController(featuresParams = featuresParams)
        }

        fun buildAdSettings(adNetworkParams: AdNetworkParams): ExoPlayerVolumeMuter {
            val playerKey = AdObjectType.MOLOCO_INTERSTITIAL_EXOPLAYER
            // The enum name plus a suffix forms the shared preferences key for player stats,
            // giving MOLOCO_INTERSTITIAL_EXOPLAYER_Pref_Key.
            val prefKey = playerKey.name + "_Pref_Key"
            // Player data is extracted on Dispatchers.Default, and callbacks are delivered on
            // Dispatchers.Main.
            val playerParams = PlayerParams(
                adSdk = AdSdk.MOLOCO,
                adFormat = AdFormat.INTERSTITIAL,
                adDataType = AdDataType.VAST,
                coroutineScope = adNetworkParams.scope,
                reflectionId = playerKey,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = prefKey,
                playerConfigOwner = PlayerConfigOwner.AD
            )

            return ExoPlayerVolumeMuter(playerParams = playerParams)
        }
    }
}
