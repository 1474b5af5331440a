/*
 * Adapts a GAM rewarded interstitial ad to the shared AdBase flow. Construction builds feature
 * parameters with a muting audio-track player and the ad activity class, reads the adapter config,
 * and attaches the ad reference. The config is read again on every load. Once an ad loads, a
 * WebView is searched for asynchronously inside the loaded object and handed to adState. When the
 * ad activity shows, a poller controller built from the config starts on that activity, and
 * destroy releases it before the base teardown.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class GamRewardedInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : AdBase(
    adNetworkParams,
    FeatureFlowController(createFeaturesParams(adNetworkParams)),
    false,
) {

    var sdkConfig: GamRewardedInterstitialConfig? = null

    /**
     * loadConfig runs first so that sdkConfig is already set if attachAd is reached during
     * attachAdWithInfo.
     */
    init {
        loadConfig()
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            AdType2.REWARDED_INTERSTITIAL_AD_HTML,
            null,
        )
    }

    /**
     * Replaces adHandler with a GAM wrapper built from the current sdkConfig, which may be null at
     * this point.
     */
    override fun attachAd(adView: Any, mediatorExtraData: AdInstanceInfo) {
        this@GamRewardedInterstitialAdapter.adHandler = GamAdWrapper(
            adView,
            displayActivityClassNames,
            mediatorExtraData,
            sdkConfig,
            AdFormat.REWARDED_INTERSTITIAL,
            AdObjectType.GAM_REWARDED_INTERSTITIAL,
            eventDispatcher
        )
    }

    /**
     * Poller for the displayed ad activity; it stays null when no config exists at display time,
     * and destroy clears it.
     */
    private var activeView: AdPollerController? = null

    override fun onAdActivityDisplayed(activity: Activity) {
        // Any exception from the base handler or from poller setup goes to ignore, so a display
        // failure does not reach the caller.
        try {
            super.onAdActivityDisplayed(activity)
            // Without a config no poller is created, and activeView keeps its previous value.
            sdkConfig?.let { config ->
                activeView = AdPollerController(
                    config.exoplayerDynamicPoller,
                    config.objConfig,
                    adNetworkParams.scope,
                    adNetworkParams.eventBus
                )
                activeView?.onActivityReady(activity)
            }
        } catch (e: Exception) {
            ignore(e)
        }
    }

    override fun load() {
        // Refreshes sdkConfig before the base load, so each load uses the adapter object current
        // at that moment.
        loadConfig()
        super.load()
    }

    override fun destroy() {
        // Nulling after release means a second destroy call does not release the same poller
        // again.
        activeView?.release()
        activeView = null
        super.destroy()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The md value comes from the config's WebView section for the mediator SDK and the
        // REWARDED format, not REWARDED_INTERSTITIAL. It is null when there is no config.
        val md = sdkConfig
            ?.wvConfig?.getActualMd(this@GamRewardedInterstitialAdapter.adHandler.mediatorSdk, AdFormat.REWARDED)
        // The search is asynchronous; the callback stores whatever WebView it finds in adState.
        ReflectionSearch.findInstanceAsync(
            AdObjectType.GAM_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adNetworkView,
            md
        ) { webView ->
            adState.setWebView(webView)
        }
    }

    /**
     * The cast is non-null, so a missing or differently typed adapter object throws here instead
     * of leaving sdkConfig null.
     */
    private fun loadConfig() {
        sdkConfig = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL) as GamRewardedInterstitialConfig
    }

    companion object {
        /**
         * Lives in the companion because it must run before the instance exists, as a constructor
         * argument to FeatureFlowController. Only the Google ads activity is listed as a display
         * activity. The audio-track object type serves as the player's reflection id and, as a
         * string, as its stats preference key.
         */
        private fun createFeaturesParams(adNetworkParams: AdNetworkParams): FeaturesParams {
            return FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.GAM,
                displayActivityClassNameList = listOf("com.google.android.gms.ads.AdActivity"),
                presentationAdFormat = AdFormat.REWARDED_INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = AudioTrackPlayer(
                    PlayerParams(
                        adSdk = AdSdk.GAM,
                        adFormat = AdFormat.REWARDED_INTERSTITIAL,
                        coroutineScope = adNetworkParams.scope,
                        reflectionId = AdObjectType.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                        sharedPrefKeyForStats = AdObjectType.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                    )
                )
            )
        }
    }
}
