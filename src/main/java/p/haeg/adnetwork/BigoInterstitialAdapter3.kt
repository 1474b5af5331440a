/*
 * Tracks a Bigo interstitial: the constructor gives AdBase a feature controller built from the
 * params, Bigo's ad activity names and an MRAID player config, and init loads the Bigo config
 * before attaching the ad. Once the ad has loaded, it is searched for a WebView that is kept in
 * adState, and each display of the activity or the ad object starts a callback search with
 * eventTracker.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class BigoInterstitialAdapter3(adNetworkParams: AdNetworkParams) :
    AdBase(adNetworkParams, createWrapper(adNetworkParams), false) {

    companion object {
        /**
         * Player tracking for Bigo interstitial MRAID data runs its work on Dispatchers.Default
         * and its UI work on Dispatchers.Main, within the params' scope.
         */
        private fun createPlayerConfig(adNetworkParams: AdNetworkParams) = MediaViewVideoTracker(
            PlayerParams(
                // AdSdk adSdk;
                AdSdk.BIGO_ADS,
                // AdFormat adFormat;
                AdFormat.INTERSTITIAL,
                // AdDataType adDataType;
                AdDataType.MRAID,
                // CoroutineScope playerScope;
                adNetworkParams.scope,
                // AdObjectType modernClass;
                AdObjectType.BIGO_INTERSTITIAL_MEDIA,
                // CoroutineContext workerContext;
                Dispatchers.Default,
                // CoroutineContext uiContext;
                Dispatchers.Main,

                AdObjectType.BIGO_INTERSTITIAL_MEDIA.name,
                PlayerConfigOwner.AD
            )
        )

        private fun activityClassNames() = listOf(
            "sg.bigo.ads.api.AdActivity",
            "sg.bigo.ads.api.CompanionAdActivity",
        )

        /**
         * Called in the superclass constructor argument, before this instance exists, so it can
         * read only the passed params; adSdk is fixed to BIGO_ADS, while networkSdk is the
         * mediator that delivered the ad.
         */
        private fun createWrapper(adNetworkParams: AdNetworkParams): FeatureFlowController {
            val eventBus = adNetworkParams.eventBus
            val scope = adNetworkParams.scope
            val adSdk = AdSdk.BIGO_ADS
            val activityClassNames = activityClassNames()
            val adFormat = AdFormat.INTERSTITIAL
            val networkSdk = adNetworkParams.mediatorExtraData.mediatorSdk
            val placementId = adNetworkParams.mediatorExtraData.placementId

            return FeatureFlowController(
                FeaturesParams(
                    eventBus,
                    scope,
                    adSdk,
                    activityClassNames,
                    adFormat,
                    networkSdk,
                    placementId,
                    createPlayerConfig(adNetworkParams)
                )
            )
        }
    }

    /**
     * Null until loadConfig succeeds; while it is null, attachAd builds no handler.
     */
    private var bigoConfig: BigoInterstitialAdapter2? = null

    init {
        // The config must load before attaching, because attachAd skips creating the handler while
        // bigoConfig is null.
        loadConfig()
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun attachAd(adRef: Any?, mediatorExtraData: AdInstanceInfo?) {
        if (adRef == null || mediatorExtraData == null) {
            return
        }

        // The safe cast checks only that ad is a BaseAdInfo; its type argument is erased and is
        // not checked.
        val adInfo = adNetworkParams.ad as? BaseAdInfo<Any>
        if (adInfo != null && bigoConfig != null) {

            // Null when features or its params are null, and passed to the wrapper as is.
            val activityOfInterest = features?.featuresParams?.displayActivityClassNameList

            adHandler = BigoAdWrapper(
                adRef,
                 activityOfInterest,
                // AdFormat adFormat;
                AdFormat.INTERSTITIAL,
                // AdInstanceInfo adInfo;
                mediatorExtraData,
                adInfo,
                eventDispatcher,
            )
        }
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // The player-data event goes out before the callback search on the activity starts.
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
        reportEvent(activity, "onAdActivityDisplayed")
    }

    override fun load() {
        super.load()
        loadConfig()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)

        // The WebView search runs asynchronously; with no config the depth argument is null, not
        // the 7 used in reportEvent.
        ReflectionSearch.findInstanceAsync(
            // AdObjectType obType;
            AdObjectType.BIGO_INTERSTITIAL_WV,
            // Class<T> clazz;
            WebView::class.java,
            // Object rootAdObject;
            ad,
            // Int targetDepth;
            bigoConfig?.wv?.md
        ) { adObject ->
            onWebViewLoaded(ad, adObject)
        }
    }

    private fun onWebViewLoaded(ad: Any?, webView: WebView?) {
        adState.setWebView(webView)
    }

    private fun loadConfig() {
        // The non-null cast throws if no object is registered or it is of another type, which
        // leaves bigoConfig as it was.
        AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL).apply {
            bigoConfig = this as BigoInterstitialAdapter2
        }
    }

    override fun setAdObject(adObject: Any?) {
        super.setAdObject(adObject)
        // Reports under the name onAdDisplayed, after the base class has handled the object.
        reportEvent(adObject, "onAdDisplayed")
    }

    private fun reportEvent(adObject: Any?, interfaceName: String) {
        // A null object reports nothing; otherwise a callback search is
        // started, marking the ad data as MRAID.
        adObject?.let {
            // The depth falls back to 7 without a config; apply changes adController's adParams in
            // place and passes that same object, or null with no controller.
            eventTracker.start(
                WebViewExtractorParams(
                    // CoroutineScope scope;
                    adNetworkParams.scope,
                    // AdObjectType adObjectType;
                    AdObjectType.BIGO_INTERSTITIAL_WV,
                    // Object parentObject;
                    adObject,
                    // Int targetDepth;
                    bigoConfig?.wv?.md ?: 7,
                    adState,
                    // Class<?> clazz;
                    BigoInterstitialAdapter3::class.java,
                    // String interface_name;
                    interfaceName,
                     adController?.adParams?.apply { this.adDataType(AdDataType.MRAID) },
                    // Function1<Object?, Unit> callback;
                    {}
                )
            )
        }
    }
}
