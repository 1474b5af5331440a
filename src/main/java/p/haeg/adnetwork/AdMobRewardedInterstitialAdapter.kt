/*
 * Tracks an AdMob rewarded interstitial ad. The constructor builds feature parameters that include
 * an audio-track player muter, loads the adapter config and then attaches the ad. attachAd wraps
 * the ad in an AdmobAdWrapper when mediator data is present. onAdLoaded searches the ad object in
 * the background for its WebView and hands it to adState, and onAdActivityDisplayed starts a
 * poller bound to the shown activity. The config is fetched again on each load, and destroy
 * releases the poller before the base cleanup runs.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Handles the tracking of an AdMob Rewarded Interstitial ad.
 */
internal class AdMobRewardedInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : AdBase(adNetworkParams, FeatureFlowController(buildFeaturesParams(adNetworkParams)), false) {

    /**
     * Configuration object for the AdMob Rewarded Interstitial ad type.
     */
    private lateinit var config: AdMobRewardedInterstitialConfig
    /**
     * Stays null until an ad activity is displayed and is set again on each display; destroy
     * releases it and clears it.
     */
    private var videoRenderer: AdPollerController? = null

    companion object {

        /**
         * Builds the parameters required for feature flow initialization.
         *
         * @param adNetworkParams The ad network parameters.
         * @return The constructed FeaturesParams.
         */
        private fun buildFeaturesParams(adNetworkParams: AdNetworkParams): FeaturesParams {
            val eventBus = adNetworkParams.eventBus
            val scope = adNetworkParams.scope
            val adSdk = AdSdk.ADMOB
            // The feature flow watches for this activity class, which AdMob uses to show
            // full-screen ads.
            val displayClassActivityNames = listOf("com.google.android.gms.ads.AdActivity")
            val adFormat = AdFormat.REWARDED_INTERSTITIAL
            val mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk
            val placementId = adNetworkParams.mediatorExtraData.placementId
            val coroutineScope = adNetworkParams.scope
            // One value serves as the reflection id and, through toString, as the
            // shared-preferences key for player stats, so the two always share a name.
            val objectType = AdObjectType.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK

            return FeaturesParams(
                eventBus = eventBus,
                coroutineScope = scope,
                adSdk = adSdk,
                displayActivityClassNameList = displayClassActivityNames,
                presentationAdFormat = adFormat,
                mediationSdk = mediatorSdk,
                adUnitId = placementId,
                playerMuter = AudioTrackPlayer(
                    PlayerParams(
                        coroutineScope = coroutineScope,
                        reflectionId = objectType,
                        sharedPrefKeyForStats = objectType.toString(),
                        adSdk = adSdk,
                        adFormat = adFormat
                    )
                )
            )
        }
    }

    /**
     * loadConfig must run before attachAdWithInfo. Reading the lateinit config before it is set
     * throws UninitializedPropertyAccessException.
     */
    init {
        loadConfig()
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            AdType2.REWARDED_INTERSTITIAL_AD_HTML,
            null
        )
    }

    /**
     * Attaches the ad and sets additional parameters.
     */
    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // Built from the config that is already loaded, but it is used only if mediator data is
        // present below.
        val playerParams = ImpressionTracker(
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adFormat = AdFormat.REWARDED_INTERSTITIAL,
            refId = AdObjectType.ADMOB_REWARDED_INTERSTITIAL_MEDIA,
            config = config
        )

        // When mediatorExtraData is null, adHandler keeps its previous value and the tracker built
        // above is dropped.
        mediatorExtraData?.let {
            adHandler = AdmobAdWrapper(
                adView,
                displayActivityClassNames,
                eventDispatcher,
                format,
                mediatorExtraData,
                playerParams
            )
        }
    }

    /**
     * Starts polling with the given activity.
     */
    override fun onAdActivityDisplayed(activity: Activity) {
        // Any exception from the base call or from building the poller goes to MibeFenLog.ignore,
        // so the display callback never throws.
        try {
            super.onAdActivityDisplayed(activity)
            videoRenderer = AdPollerController(
                config.exoplayerDynamicPoller,
                config.objConfig,
                adNetworkParams.scope,
                adNetworkParams.eventBus
            ).apply {
                this.onActivityReady(activity)
            }
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
        }
    }

    /**
     * Refreshes the ad's configuration.
     */
    override fun load() {
        // The config is refreshed before the base load, so that load sees the current settings.
        loadConfig()
        super.load()
    }

    /**
     * Handles ad loaded event and looks up the ad's WebView.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)

        // The search runs asynchronously. The callback runs only when a WebView is found, and it
        // stores that WebView in adState.
        ReflectionSearch.findInstanceAsync(
            AdObjectType.ADMOB_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adNetworkView,
            config.wvConfig.getActualMd(adHandler.mediatorSdk, AdFormat.REWARDED)
        ) {
            passWebView(it)
        }
    }

    /**
     * Loads the configuration for the AdMob adapter.
     */
    private fun loadConfig() {
        config = AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.ADMOB,
                AdFormat.REWARDED_INTERSTITIAL
        ) as AdMobRewardedInterstitialConfig
    }

    /**
     * Cleans up resources and nullifies references.
     */
    override fun destroy() {
        // The poller is released and cleared before the base destroy, so no poller outlives the
        // adapter.
        videoRenderer?.release()
        videoRenderer = null
        super.destroy()
    }

    /**
     * Passes a WebView object to the ad state tracker.
     */
    private fun passWebView(webView: WebView) {
        adState.setWebView(webView)
    }

}
