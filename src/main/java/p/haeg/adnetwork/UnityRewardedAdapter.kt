/*
 * Drives a Unity rewarded ad. The companion builds the feature controller, using every known
 * activity class name and a Unity video player helper as the player muter, and holds one rewarded
 * config shared by all instances. Construction runs verification on the ad reference, and
 * initAdAdapter wraps the ad object in a UnityRewardedAd. When the ad activity appears, player
 * data is published and WebView tracking starts on that activity. Resume and exceeded-duration
 * both report show completion before the base handling.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class UnityRewardedAdapter(
        adNetworkParams: AdNetworkParams,
) : BaseAdController2(
    adNetworkParams,
    createParams(adNetworkParams),
    false
), UnityShowListener {

    companion object {

        /**
         * Loaded when the companion is first initialized and reloaded on every load call.
         */
        private var rewardedConfig: RewardedNetworkConfig? = null

        init {
            loadConfig()
        }

        private fun createPlayer(adNetworkParams: AdNetworkParams): AdEventHandler {
            return UnityVideoPlayerHelper(
                PlayerParams(
                    AdSdk.UNITY,
                    AdFormat.REWARDED,
                    AdDataType.JSON,
                    adNetworkParams.scope,
                    AdObjectType.UNCACHEABLE,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD,
                    null
                )
            )
        }

        fun loadConfig() {
            // The manager's object for Unity rewarded must be a RewardedNetworkConfig; a null or
            // any other type makes this cast throw.
            setRewardedConfig(
                AdSdkManager2.getDefaultInstance()
                    .getAdapterObject(AdSdk.UNITY, AdFormat.REWARDED) as RewardedNetworkConfig
            )
        }

        fun setRewardedConfig(config: RewardedNetworkConfig?) {
            rewardedConfig = config
        }

        fun createParams(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.UNITY,
                    displayActivityClassNameList = ActivityClassNames.all(),
                    presentationAdFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placementId,
                    playerMuter = createPlayer(adNetworkParams),
                )
            )
        }

    }

    init {
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    fun notifyAdObjectSet(adView: Any?) {
        this@UnityRewardedAdapter.setAdObject(adView)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // The activity itself is the payload of the player-data-ready event.
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity);

        notifyDisplayed(activity)
    }

    fun notifyDisplayed(adView: Any?) {
        // A null view starts no tracking. If there is no WebView config, md falls back to 0.
        adView?.let {
            eventTracker.start(
                WebViewExtractorParams(
                    adNetworkParams.scope,
                    AdObjectType.UNITY_REWARDED_WEBVIEW,
                    it,
                    rewardedConfig?.webViewConfig?.md ?: 0,
                    adTracker,
                    UnityRewardedAdapter::class.java,
                    "onAdDisplayed",
                    adHandler?.adParams,
                )
            )
        }
    }

    override fun onResume() {
        // Completion for the auction id is reported before super, so it comes ahead of the base
        // resume handling.
        notifyShowComplete(adNetworkParams.mediatorExtraData.auctionId)
        super.onResume()
    }

    override fun onAdExceededDuration(limitTimeout: Long?) {
        notifyShowComplete(adNetworkParams.mediatorExtraData.auctionId)
        super.onAdExceededDuration(limitTimeout)
    }

    override fun load() {
        super.load()
        loadConfig()
    }

    override fun initAdAdapter(adObject: Any?, mediatorExtraData: AdInstanceInfo?) {
        // If the ad object or mediator data is missing, or the ad is not a BaseAdInfo, adSource is
        // left unchanged.
        if (adObject == null || mediatorExtraData == null) return
        val player = adNetworkParams.ad as? BaseAdInfo<Any> ?: return
        adSource = UnityRewardedAd(
            adObject,
            features?.featuresParams?.displayActivityClassNameList,
            mediatorExtraData,
            eventDispatcher,
            player,
            adNetworkParams.isActive
        )
    }

    /**
     * Returns the response as it is; eventName is not used.
     */
    override fun extractAd(res: Any?, eventName: String?): Any? {
        return res
    }

    /**
     * Returns null for any input.
     */
    override fun extractAdObject(res: Any?): Any? {
        return null
    }

    /**
     * Ignores data and returns the ad's own data only when that is a JSONObject, otherwise null.
     */
    override fun extractJson(data: Any): JSONObject? {
        return adNetworkParams.ad?.getData() as? JSONObject
    }

}
