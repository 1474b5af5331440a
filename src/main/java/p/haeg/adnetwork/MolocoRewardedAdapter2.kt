/*
 * Adapts Moloco rewarded ads. Its feature flow is built in the companion before the superclass
 * runs, with three Moloco display activity names and an ExoPlayer volume muter. Construction reads
 * Moloco's rewarded config from the shared AdSdkManager2 instance and attaches the ad held in
 * adRef, and every load() reads that config again. Attaching wraps the ad in a MolocoAdWrapper,
 * and each displayed ad activity is published as player data being ready.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class MolocoRewardedAdapter2(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapter(
    adNetworkParams,
    MolocoFactory.buildParams(adNetworkParams),
    false
) {

    /**
     * Set at construction and again on every load; it is null when the registered object is absent
     * or not a MolocoRewardedConfig.
     */
    private var molocoRewardedAd: MolocoRewardedConfig? = null

    companion object MolocoFactory {

        /**
         * Runs as a superclass constructor argument, so it can only use the params passed in, not
         * instance state.
         */
        fun buildParams(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.MOLOCO,
                    displayActivityClassNameList = listOf(
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticAdActivity"
                    ),
                    presentationAdFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placementId,
                    playerMuter = buildPlayerConfig(adNetworkParams),
                )
            )
        }

        private fun buildPlayerConfig(adNetworkParams: AdNetworkParams): ExoPlayerVolumeMuter {
            // One enum value feeds both the reflection id and the stats preference key, giving
            // "MOLOCO_REWARDED_EXOPLAYER_Pref_Key".
            val reflectionIdentifier = AdObjectType.MOLOCO_REWARDED_EXOPLAYER
            return ExoPlayerVolumeMuter(
                PlayerParams(
                    adSdk = AdSdk.MOLOCO,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = reflectionIdentifier,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = reflectionIdentifier.name + "_Pref_Key",
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }
    }

    /**
     * Runs after the superclass constructor; the config is read first, then the ad in adRef is
     * attached with the params' mediator data.
     */
    init {
        fetchMolocoRewardedAd()
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun setAdObject(view: Any?) {
        super.setAdObject(view)
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // Needs both a view and mediator data, and the holder's ad must be a BaseAdInfo; otherwise
        // mediatedAd is left unchanged.
        if (adView == null || mediatorExtraData == null) return
        (adNetworkParams.ad as? BaseAdInfo<Any>)?.let { displayParams ->
            mediatedAd = MolocoAdWrapper(
                adView,
                features?.featuresParams?.displayActivityClassNameList,
                AdFormat.REWARDED,
                mediatorExtraData,
                displayParams,
                eventDispatcher,
            )
        }
    }

    /**
     * The superclass handles the display first; the activity itself is the event's payload.
     */
    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
    }

    /**
     * The config is read again after the base load, so a config registered after construction is
     * picked up.
     */
    override fun load() {
        super.load()
        fetchMolocoRewardedAd()
    }

    /**
     * Returns DO_NOT_WAIT whatever the ad's state.
     */
    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    private fun fetchMolocoRewardedAd() {
        molocoRewardedAd = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.MOLOCO, AdFormat.REWARDED) as? MolocoRewardedConfig
    }
}
