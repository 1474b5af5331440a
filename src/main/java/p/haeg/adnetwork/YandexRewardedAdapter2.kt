/*
 * Controls a Yandex rewarded ad under mediation. It pairs BaseAdController2 with a feature
 * controller that watches Yandex's AdActivity and with a player adapter built for the rewarded
 * audio-track object type. The rewarded config is held in a companion field shared by all
 * instances. It is fetched at class initialisation and fetched again after each load. Verification
 * of the ad reference starts at construction, and getVerificationStatus reports that it is not to
 * be awaited. Once the ad activity is displayed, it is published on the event dispatcher as player
 * data ready.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class YandexRewardedAdapter2(adNetworkParams: AdNetworkParams) :
    BaseAdController2(
        adNetworkParams,
        createRewardedInstance(adNetworkParams),
        false
    ) {

    companion object {
        private var rewardedAd: RewardedConfig2? = null

        init {
            // Runs once on first use of the class, before any instance's constructor.
            loadRewardedAd()
        }

        fun loadRewardedAd() {
            val adapterObject = AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.YANDEX,
                AdFormat.REWARDED
            ) as? RewardedConfig2
            setRewardedAd(adapterObject)
        }

        private fun setRewardedAd(rewardedAd2Config: RewardedConfig2?) {
            rewardedAd = rewardedAd2Config
        }

        /**
         * Runs inside the superclass constructor call, so it works only from the passed params.
         */
        fun createRewardedInstance(adNetworkParams: AdNetworkParams): FeatureFlowController {
            val eventBus = adNetworkParams.eventBus
            val scope = adNetworkParams.scope

            val sdk = AdSdk.YANDEX
            val activityClassNames = listOf("com.yandex.mobile.ads.common.AdActivity")
            // The Yandex interstitial path (AdFactory) builds this controller too: the ad's own format.
            val adFormat = adNetworkParams.mediatorExtraData.adFormat
            val mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk
            val placementId = adNetworkParams.mediatorExtraData.placementId
            // The player adapter is passed to FeaturesParams where other adapters pass a data
            // listener, so player extraction joins the feature flow.
            val playerAdapter = createPlayerAdapter(adNetworkParams)
            val params = FeaturesParams(
                eventBus, scope, sdk,
                activityClassNames, adFormat, mediationSdk, placementId, playerAdapter
            )
            return FeatureFlowController(params)
        }

        internal fun createPlayerAdapter(adNetworkParams: AdNetworkParams): PlayerViewAdapter {
            val adObjectTypeSound = AdObjectType.YANDEX_REWARDED_AUDIO_TRACK
            // Player data is extracted on Dispatchers.Default and callbacks run on
            // Dispatchers.Main. Stats are stored under the object type's enum name, and the format
            // is fixed to REWARDED whatever the ad's own format is.
            val playerParams = PlayerParams(
                adSdk = AdSdk.YANDEX,
                adFormat = AdFormat.REWARDED,
                adDataType = AdDataType.JSON,
                coroutineScope = adNetworkParams.scope,
                reflectionId = adObjectTypeSound,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = adObjectTypeSound.name,
                playerConfigOwner = PlayerConfigOwner.AD
            )
            return PlayerViewAdapter(playerParams)
        }
    }

    init {
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    private fun reloadRewardedAd() {
        loadRewardedAd()
    }

    /**
     * DO_NOT_WAIT tells the base controller not to wait for the verification begun in init.
     */
    override fun getVerificationStatus() = VerificationStatus.DO_NOT_WAIT

    override fun load() {
        super.load()
        // Refreshes the shared config after the superclass load, so later displays see the latest
        // value.
        reloadRewardedAd()
    }

    override fun initAdAdapter(adInstance: Any?, mediatorExtraData: AdInstanceInfo?) {
        // Both values are needed to build YandexAdAdapter; when either is missing, adSource stays
        // unchanged.
        if (adInstance == null || mediatorExtraData == null) return
        adSource = YandexAdAdapter(
            ad = adInstance,
            classNameList = features?.featuresParams?.displayActivityClassNameList,
            adFormat = AdFormat.REWARDED,
            mediatorExtraData = mediatorExtraData,
            extractor = adNetworkParams.ad as BaseAdInfo<Any>,
            eventBus = eventDispatcher
        )
    }

    override fun setAdObject(adObject: Any?) {
        super.setAdObject(adObject)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        activity ?: return
        // Publishing after the superclass handling means listeners get the activity only once it
        // is registered as displayed.
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun extractAd(adObject: Any?, jsonObject: String?): Any? = adObject

    override fun extractAdObject(adObject: Any?): Any? = null

    /**
     * JSON is read through the YandexAdAdapter's extractor, so it is null until initAdAdapter has
     * built one or when the data is not a JSONObject.
     */
    override fun extractJson(adObject: Any): JSONObject? = (adSource as? YandexAdAdapter)?.getExtractor()?.getData() as? JSONObject
}
