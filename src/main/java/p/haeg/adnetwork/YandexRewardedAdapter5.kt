/*
 * Tracks Yandex rewarded ads. The companion builds a FeatureFlowController that watches the Yandex
 * AdActivity and carries a PlayerViewAdapter for VAST audio. The constructor reads the Yandex
 * rewarded config and attaches the ad. attachAd wraps the view in a YandexAdAdapter only when the
 * view, the mediator data and a BaseAdInfo are all present. Each activity display publishes
 * ON_AD_PLAYER_DATA_READY, load reads the config again, and verification is reported as
 * DO_NOT_WAIT.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class YandexRewardedAdapter5(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(
    adNetworkParams,
    buildAdHelper(adNetworkParams),
    false,
) {

    /**
     * Null when no RewardedConfig2 is registered, because loadConfig uses a safe cast.
     */
    var rewardedConfig: RewardedConfig2? = null
    /**
     * rewardedConfig is declared above this block, so its null initializer runs first and does not
     * overwrite the value loadConfig sets here.
     */
    init {
        loadConfig()
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // If the view, the mediator data or the BaseAdInfo cast is null, mediatedAd is left
        // unchanged.
        adView?.let {
            mediatorExtraData?.let {
                val baseAdInfo = adNetworkParams.ad as? BaseAdInfo<Any>
                baseAdInfo?.let {
                    mediatedAd = YandexAdAdapter(
                        ad = adView,
                        classNameList = features?.featuresParams?.displayActivityClassNameList,
                        adFormat = AdFormat.REWARDED,
                        mediatorExtraData = mediatorExtraData,
                        extractor = baseAdInfo,
                        eventBus = eventDispatcher
                    )
                }
            }
        }
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // activity is non-null by type, so the event is published on every call after super runs.
        activity?.let {
            eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
        }
    }

    override fun load() {
        super.load()
        loadConfig()
    }

    fun loadConfig() {
        rewardedConfig = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.YANDEX, AdFormat.REWARDED) as? RewardedConfig2
    }

    override fun setAdObject(view: Any?) {
        super.setAdObject(view)
    }

    /**
     * buildAdHelper is called in the superclass constructor's argument list, so these functions
     * run before any instance exists. Each call makes a new player, keyed for stats by the audio
     * AdObjectType's name, with extraction on Default and callbacks on Main.
     */
    companion object Factory {

        /**
         * Creating a Yandex audio player instance
         */
        private fun createPlayer(adNetworkParams: AdNetworkParams) =
            AdObjectType.YANDEX_REWARDED_AUDIO_TRACK.let { audioObjectType ->
                PlayerViewAdapter(
                    PlayerParams(
                        adSdk = AdSdk.YANDEX,
                        adFormat = AdFormat.REWARDED,
                        adDataType = AdDataType.VAST,
                        coroutineScope = adNetworkParams.scope,
                        reflectionId = audioObjectType,
                        playerExtractorDispatcher = Dispatchers.Default,
                        callbackDispatcher = Dispatchers.Main,
                        sharedPrefKeyForStats = audioObjectType.name,
                        playerConfigOwner = PlayerConfigOwner.AD
                    )
                )
            }

        /**
         * Creating the FeatureFlowController for Yandex rewarded ads
         */
        private fun buildAdHelper(adNetworkParams: AdNetworkParams)  = FeatureFlowController(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.YANDEX,
                displayActivityClassNameList = listOf(
                    "com.yandex.mobile.ads.common.AdActivity"
                ),
                presentationAdFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.sdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = createPlayer(adNetworkParams)
            )
        )
    }
}
