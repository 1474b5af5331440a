/*
 * Adapts myTarget rewarded ads. The companion keeps the current RewardedFormatConfig in a field
 * shared by all instances. That field is filled from AdSdkManager2 when the companion first
 * initializes and refilled on each load(). The companion also picks a MediaPlayer-based tracker or
 * an ExoPlayer player from the integrated SDK version. Construction runs verification on adRef.
 * initAdAdapter then stores a MediaMetaDataExtractor in the params and wraps the view in
 * MyTargetAdapter3, whose extractor later supplies both the JSON and the creative format.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class MyTargetRewardedAdapter(
    adNetworkParams: AdNetworkParams,
) : BaseAdController2(
    adNetworkParams,
    MyTargetFactory.buildParams(adNetworkParams),
    false
) {

    companion object MyTargetFactory {
        /**
         * Lives in the companion, so a load on any instance replaces the config seen by every
         * instance.
         */
        internal var currentAd: RewardedFormatConfig? = null

        private fun getCurrentAd(): RewardedFormatConfig? {
            return currentAd
        }

        private fun setCurrentAd(currentAd: RewardedFormatConfig?) {
            this.currentAd = currentAd
        }

        /**
         * Runs before any companion function body, so createPlayer in the first constructor call
         * already sees a config.
         */
        init {
            preloadConfig()
        }

        private fun preloadConfig() {
            val registry = AdSdkManager2.getDefaultInstance()
            // The safe cast turns a missing or other-typed object into null, which also clears any
            // earlier value.
            val ad = registry.getAdapterObject(
                AdSdk.MYTARGET, AdFormat.REWARDED
            ) as? RewardedFormatConfig
            setCurrentAd(ad)
        }

        /**
         * Called as a superclass constructor argument. The built player is cast with as?, so a
         * player that is not an AdEventHandler leaves playerMuter null.
         */
        fun buildParams(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.MYTARGET,
                    displayActivityClassNameList = listOf("com.my.target.common.MyTargetActivity"),
                    presentationAdFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placementId,
                    playerMuter = createPlayer(adNetworkParams) as? AdEventHandler,
                )
            )
        }

        // SDK versions below 5.21.0 play through MediaPlayer, newer ones through ExoPlayer.
        private fun createPlayer(adNetworkParams: AdNetworkParams): Any {
            // An SDK missing from integratedAdnetworks takes the MediaPlayer path. Example:
            // currentVersion "5.20.1" compares below "5.21.0" and gets the tracker with
            // MEDIA_PLAYER, while "5.21.0" compares as 0 and gets ExoPlayerPlayer.
            val sdkInfo = AdapterRegistry.integratedAdnetworks[AdSdk.MYTARGET]
            return if (sdkInfo != null) {
                if (AppUtils.compareVersions(sdkInfo.currentVersion, "5.21.0") < 0) {
                    // The tracker gets the config current at this moment; a later setCurrentAd
                    // replaces the field but not the reference the tracker already holds.
                    MyTargetRewardedVolumeTracker(
                        getCurrentAd(),
                        buildPlayerConfig(
                            adNetworkParams,
                            AdObjectType.MYTARGET_REWARDED_JSON_MEDIA_PLAYER
                        )
                    )
                } else {
                    ExoPlayerPlayer(
                        buildPlayerConfig(
                            adNetworkParams,
                            AdObjectType.MYTARGET_REWARDED_JSON_EXO_PLAYER
                        )
                    )
                }
            } else {
                MyTargetRewardedVolumeTracker(
                    getCurrentAd(),
                    buildPlayerConfig(
                        adNetworkParams,
                        AdObjectType.MYTARGET_REWARDED_JSON_MEDIA_PLAYER
                    )
                )
            }
        }

        private fun buildPlayerConfig(
            adNetworkParams: AdNetworkParams,
            reflectionId: AdObjectType,
        ): PlayerParams {
            // Both player kinds share this config and differ only in reflectionId.
            return PlayerParams(
                adSdk = AdSdk.MYTARGET,
                adFormat = AdFormat.REWARDED,
                adDataType = AdDataType.JSON,
                coroutineScope = adNetworkParams.scope,
                reflectionId = reflectionId,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = "wm",
                playerConfigOwner = PlayerConfigOwner.AD,
            )
        }
    }


    init {
        processVerification(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
        )
    }

    /**
     * Without both a view and mediator data, the params' ad and adSource keep their earlier
     * values. The extractor is stored first, so the as cast below reads back the object just set.
     */
    override fun initAdAdapter(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        if (adView == null || mediatorExtraData == null) return
        adNetworkParams.ad = MediaMetaDataExtractor(
            AdFormat.REWARDED,
            getCurrentAd(),
        )
        adSource = MyTargetAdapter3(
            adView,
            features?.featuresParams?.displayActivityClassNameList,
            AdFormat.REWARDED,
            mediatorExtraData,
            adNetworkParams.ad as MediaMetaDataExtractor,
            eventDispatcher,
        )
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // Publishes only when the extractor reports a VIDEO creative; other formats, an unknown
        // format, or an adSource not yet built by initAdAdapter publish nothing.
        activity?.let {
           (adSource as? MyTargetAdapter3)?.extractor?.let { extractor ->
                extractor.getFormat()?.let { format ->
                    if (format == CreativeType.VIDEO) eventDispatcher.publish(
                        AdEventType2.ON_AD_PLAYER_DATA_READY,
                        it
                    )
                }
            }
        }
    }

    override fun setAdObject(view: Any?) {
        super.setAdObject(view)
    }

    override fun load() {
        super.load()
        // Refreshes the shared config after the base load, for this and every other instance.
        preloadConfig()
    }

    override fun extractAdObject(view: Any?): Nothing? {
        return null
    }

    /**
     * The view itself is the ad; no separate ad object is extracted.
     */
    override fun extractAd(view: Any?, adContent: String?): Any? {
        return view
    }

    override fun extractJson(data: Any): JSONObject? {
        // The JSON comes from the wrapped ad, not from the data argument; it is null until
        // initAdAdapter has run.
        return (adSource as? MyTargetAdapter3)?.extractor?.getData() as? JSONObject
    }
}
