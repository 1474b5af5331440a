/*
 * Controls a Unity Ads interstitial. It builds its feature flow controller and video player helper
 * before the base class exists, hands the ad reference to verification at construction, and turns
 * display callbacks into events and web-view tracking. The legacy config lives in the companion,
 * so every instance shares it; it is loaded when the companion is first initialised and reloaded
 * on each load(). Showing ends through onResume or the duration limit, and both paths report
 * show-complete for the auction before deferring to the base class.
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
 * Interstitial ad controller for Unity Ads.
 */
internal class UnityInterstitialAd(adNetworkParams: AdNetworkParams) :
    BaseAdController2(adNetworkParams, createAdController(adNetworkParams), false),
    UnityShowListener {

    init {
        // Runs at construction, after the base class has been initialised with the controller from
        // createAdController.
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun setAdObject(adView: Any?) {
        attachAdObject(adView)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // The base handling runs first; then the activity itself is published as player data and
        // handed to web-view tracking.
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
        notifyDisplayed(activity)
    }

    override fun extractJson(data: Any): JSONObject? {
        return adNetworkParams.ad?.getData() as? JSONObject
    }

    override fun onResume() {
        notifyShowComplete(adNetworkParams.mediatorExtraData.auctionId)
        super.onResume()
    }

    fun handleTimeout(limitTimeout: Long?) {
        notifyShowComplete(adNetworkParams.mediatorExtraData.auctionId)
        // Calls the base implementation directly, because calling onAdExceededDuration here would
        // re-enter the override and recurse without end.
        super.onAdExceededDuration(limitTimeout)
    }

    override fun onAdExceededDuration(limitTimeout: Long?) {
        handleTimeout(limitTimeout)
    }

    override fun load() {
        super.load()
        // Refreshes the shared config after the base load, so a change seen by one instance
        // applies to all.
        loadConfig()
    }

    override fun initAdAdapter(adRef: Any?, adInfo: AdInstanceInfo?) {
        // Without both the ad reference and its instance info, no ad source is created.
        if (adRef == null || adInfo == null) return
        val displayActivityClassNames = features?.featuresParams?.displayActivityClassNameList
        adSource = UnityInterstitialAd2(
            adRef,
            displayActivityClassNames,
            adInfo,
            adNetworkParams.ad as? BaseAdInfo<Any>,
            eventDispatcher,
            adNetworkParams.isActive,
        )
    }

    override fun extractAd(view: Any?, adContent: String?): Any? {
        return view
    }

    override fun extractAdObject(view: Any?): Any? {
        // Always null, so callers get no separate ad object from a view; extractAd returns the
        // view unchanged.
        return null
    }

    fun notifyDisplayed(adObject: Any?) {
        if (adObject == null) return
        // Web-view search depth comes from the shared config, or 0 when it or its web-view setting
        // is missing.
        eventTracker.start(
            WebViewExtractorParams(
                adNetworkParams.scope,
                AdObjectType.UNITY_INTERSTITIAL_JSON_WEBVIEW,
                adObject,
                sharedConfig?.webViewConfig?.md ?: 0,
                adTracker,
                UnityInterstitialAd::class.java,
                "onAdDisplayed",
                adHandler?.adParams,
            ),
        )
    }

    companion object {
        private var sharedConfig: InterstitialLegacyConfig? = null

        fun getConfig(): InterstitialLegacyConfig? {
            return sharedConfig
        }

        fun setConfig(config: InterstitialLegacyConfig?) {
            sharedConfig = config
        }

        init {
            loadConfig()
        }

        fun loadConfig() {
            // The cast is non-nullable, so a null or differently typed adapter object throws
            // rather than clearing the config.
            setConfig(
                AdSdkManager2.getDefaultInstance().getAdapterObject(
                    AdSdk.UNITY,
                    AdFormat.INTERSTITIAL,
                ) as InterstitialLegacyConfig,
            )
        }

        /**
         * Lives in the companion because it is evaluated as a constructor argument of the base
         * class, before this instance exists.
         */
        fun createAdController(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.UNITY,
                    displayActivityClassNameList = ActivityClassNames.all(),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placementId,
                    playerMuter = createRenderer(adNetworkParams),
                ),
            )
        }

        /**
         * The helper extracts player data on Dispatchers.Default and delivers callbacks on
         * Dispatchers.Main, treating the ad as MRAID.
         */
        fun createRenderer(adNetworkParams: AdNetworkParams): AdEventHandler {
            return UnityVideoPlayerHelper(
                PlayerParams(
                    adSdk = AdSdk.UNITY,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.MRAID,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.UNCACHEABLE,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = null,
                    playerConfigOwner = PlayerConfigOwner.AD,
                    dynamicPollerParams = null,
                ),
            )
        }
    }
}
