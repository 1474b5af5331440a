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

    /**
     * Filled by loadConfig at construction and on every load, so each reload reads fresh settings.
     */
    var sdkConfig: GamRewardedInterstitialConfig? = null

    init {
        // The config must be loaded before attachAdWithInfo, since attachAd passes sdkConfig to
        // the wrapper.
        loadConfig()
        attachAdWithInfo(
            adRef = adNetworkParams.adRef,
            mediatorExtraData = adNetworkParams.mediatorExtraData,
            adType = AdType2.REWARDED_INTERSTITIAL_AD_HTML,
            null,
        )
    }

    override fun attachAd(adView: Any, mediatorExtraData: AdInstanceInfo) {
        this@GamRewardedInterstitialAdapter.adHandler = GamAdWrapper(
            adRef = adView,
            displayActivityClassNames = displayActivityClassNames,
            extraData = mediatorExtraData,
            sdkConfig = sdkConfig,
            presentationAdFormat = AdFormat.REWARDED_INTERSTITIAL,
            objectType = AdObjectType.GAM_REWARDED_INTERSTITIAL,
            eventBus = eventDispatcher
        )
    }

    private var activeView: AdPollerController? = null

    override fun onAdDisplayed(activity: Activity) {
        try {
            super.onAdDisplayed(activity)
            // With no config no poller is started, and destroy then has nothing to release.
            sdkConfig?.let { config ->
                activeView = AdPollerController(
                    config.pollingInterval,
                    config.pollingTimeout,
                    adNetworkParams.scope,
                    adNetworkParams.eventBus
                )
                activeView?.onActivityReady(activity)
            }
        } catch (e: Exception) {
            // Display failures are swallowed so a poller error never breaks showing the ad.
            ignore(e)
        }
    }

    override fun load() {
        loadConfig()
        this@GamRewardedInterstitialAdapter.adHandler.reload()
    }

    override fun destroy() {
        // The poller is released before the base teardown and cleared so a second destroy does
        // nothing.
        activeView?.release()
        activeView = null
        super.destroy()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        val md = sdkConfig
            ?.adNetworksDetails?.getActualMd(this@GamRewardedInterstitialAdapter.adHandler.mediatorSdk, AdFormat.REWARDED)
        ReflectionSearch.findInstanceAsync(
            AdObjectType.GAM_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adNetworkView,
            md
        ) { webView ->
            adState.onWebViewFound(webView)
        }
    }

    private fun loadConfig() {
        sdkConfig = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL) as GamRewardedInterstitialConfig
    }

    companion object {
        private fun createFeaturesParams(adNetworkParams: AdNetworkParams): FeaturesParams {
            return FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.GAM,
                displayActivityClassNameList = listOf("com.google.android.gms.ads.AdActivity"),
                presentationAdFormat = AdFormat.REWARDED_INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = AudioTrackMuter(
                    PlayerParams(
                        adSdk = AdSdk.GAM,
                        adFormat = AdFormat.REWARDED_INTERSTITIAL,
                        coroutineScope = adNetworkParams.scope,
                        objectType = AdObjectType.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                        reflectionId = AdObjectType.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                    )
                )
            )
        }
    }
}
