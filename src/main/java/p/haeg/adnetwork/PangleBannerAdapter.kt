/*
 * Wires two classes together. PangleBannerAdapter2 stands between a Pangle banner load and the
 * publisher's own load listener. Its internal listener, handed out by createAdObject, keeps the
 * loaded PAGBannerAd weakly and hooks interaction callbacks. It then builds a PangleBannerAdapter
 * on the controller scope and reports the load there before forwarding onAdLoaded to the publisher
 * on the main thread. PangleBannerAdapter reads the Pangle banner config at construction and on
 * load, wraps the ad in PangleAdWrapper, hands the banner's WebView to the tracker and publishes
 * player-data-ready for native video ads.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class PangleBannerAdapter(
    adNetworkParams: AdNetworkParams,
) : BaseAdController2(
    adNetworkParams,
    PangleFactory.buildParams(adNetworkParams),
    true
) {

    companion object PangleFactory {
        /**
         * Runs as a superclass constructor argument; no display activity names are given for
         * banners.
         */
        fun buildParams(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.PANGLE,
                    displayActivityClassNameList = emptyList(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placementId,
                    playerMuter = buildPlayerConfig(adNetworkParams),
                )
            )
        }

        private fun buildPlayerConfig(adNetworkParams: AdNetworkParams): QuietPlayerAdapter {
            return QuietPlayerAdapter(
                PlayerParams(
                    adSdk = AdSdk.PANGLE,
                    adFormat = AdFormat.BANNER,
                    adDataType = AdDataType.JSON,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.PANGLE_JSON_BANNER_CUSTOM_VIDEO_PLAYER,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = null,
                    playerConfigOwner = PlayerConfigOwner.AD,
                )
            )
        }
    }

    private var pangleConfig: BannerConfig6? = null

    init {
        // The config is read before verification starts, so pangleConfig is already set when
        // initAdAdapter is reached.
        fetchPangleConfig()
        processVerification(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
        )
    }

    /**
     * Only mediator data is required; adView is not used here.
     */
    override fun initAdAdapter(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        if (mediatorExtraData == null) return
        // A null config leaves adSource null, so extractJson returns null and isNativeVideoAd is
        // false; the config's contents are not passed to the wrapper.
        adSource = pangleConfig?.let {
            PangleAdWrapper(
                mediatorExtraData,
                AdType2.NATIVE_BANNER_AD,
                AdFormat.BANNER,
                PangleBannerAdapter3(adNetworkParams.scope),
                null,
                eventDispatcher
            )
        }
    }


    override fun load() {
        super.load()
        fetchPangleConfig()
    }

    private fun fetchPangleConfig() {
        // This hard cast throws when the registered object is absent or of another type, unlike
        // the safe casts elsewhere.
        pangleConfig = AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.PANGLE, AdFormat.BANNER
        ) as BannerConfig6
    }

    override fun extractAdObject(view: Any?): Nothing? {
        return null
    }

    override fun extractAd(view: Any?, adContent: String?): Any? {
        // A null view gives null, and when the PAGBannerAd class cannot be loaded the view comes
        // back unchanged without touching the tracker.
        view ?: return null
        // A view that is not a PAGBannerAd still reaches setWebView, which then receives null.
        if (isClassLoadable(
                "com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd"
            ).not()
        ) return view
        // Prefer a WebView found in the banner view, else look it up by reflection.
        adTracker.setWebView(
            (view as? PAGBannerAd)?.let { ad ->
                WebUtils.findWebViewIn(ad.bannerView)
                    ?: ReflectionSearch.findInstanceCached(
                        AdObjectType.PANGLE_JSON_BANNER_WEBVIEW,
                        WebView::class.java,
                        ad.bannerView,
                        pangleConfig?.webView?.md,
                    ) as WebView?
            }
        )
        return view
    }

    override fun extractJson(data: Any): JSONObject? {
        // Registers the wrapper's adUnitConfig on adHandler before returning the wrapper's data;
        // with no adSource neither step happens.
        adSource?.adUnitConfig?.let { adHandler?.setAdListener(it) }
        return adSource?.adViewWrapper?.getData() as? JSONObject
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Runs after the base load handling and publishes only when adUnitConfig is
        // UNIFIED_NATIVE_AD_WITH_VIDEO.
        if (isNativeVideoAd()) {
            eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, adNetworkView)
        }
    }

    private fun isNativeVideoAd(): Boolean {
        return adSource?.adUnitConfig == AdType2.UNIFIED_NATIVE_AD_WITH_VIDEO
    }
}

/**
 * Wraps the publisher's load listener, which is passed in as mediationParams.adListener. The cast
 * throws if it is any other type.
 */
class PangleBannerAdapter2(
    mediationParams: MediationParams
) : AdUnitController<PAGBannerAd>(mediationParams) {

    private var adLoadListener: PAGBannerAdLoadListener =
        mediationParams.adListener as PAGBannerAdLoadListener

    init {
        refresh()
    }

    private var internalLoadListener = object : PAGBannerAdLoadListener {
        override fun onAdLoaded(bannerAd: PAGBannerAd) {
            // The weak reference is stored before createAdInfo, because createAdInfo reads the
            // tag_id from adObjectRef.
            restart()
            adObjectRef = WeakReference(bannerAd)
            bannerAd.setAdInteractionListener(interactionListener)
            val adInfo = createAdInfo(bannerAd, null, null)
            adInfo.setSdkVendor(AdSdk.PANGLE)
            // With a null scope nothing launches: no handler is built, and the publisher's
            // onAdLoaded is not called.
            scope?.launch {
                adNetworkHandler = PangleBannerAdapter(
                    AdNetworkParams(listenerHub, adInfo, bannerAd, eventDispatcher, ahListener)
                )
                adNetworkHandler?.onAdLoaded(bannerAd)
                // The publisher learns of the load only after the handler exists and has processed
                // it.
                withContext(Dispatchers.Main) {
                    adLoadListener.onAdLoaded(bannerAd)
                }
            }
        }

        override fun onError(code: Int, message: String) {
            // Errors go straight to the publisher; no handler is created.
            adLoadListener.onError(code, message)
        }
    }

    private val interactionListener: PAGBannerAdInteractionListener = object : PAGBannerAdInteractionListener {
        override fun onAdClicked() {
            adNetworkHandler?.onAdClicked()
        }

        override fun onAdDismissed() {
            adNetworkHandler?.onAdClosed()
        }

        override fun onAdShowed() {
            // Passes the weakly held ad, which is null if it has already been collected.
            adNetworkHandler?.setAdObject(adObjectRef?.get())
        }
    }

    /**
     * The controller hands out the internal listener, not the publisher's, so loads pass through
     * it first.
     */
    override fun createAdObject(): PAGBannerAdLoadListener {
        return internalLoadListener
    }

    override fun createAdInfo(
        view: PAGBannerAd?,
        creativeId: String?,
        excludedData: Any?
    ): AdInstanceInfo {
        // A null view becomes a placeholder Any(); creativeId and excludedData are ignored. The
        // placement id is null when the ad is gone, has no extra info, or its "tag_id" is not a
        // String.
        return AdInstanceInfo(
            AdSdk.PANGLE,
            view ?: Any(),
            AdFormat.BANNER,
            // Placement id comes from the loaded ad's extra info
            adObjectRef.get()?.mediaExtraInfo?.get("tag_id") as? String
        )
    }

    /**
     * Start, stop and prepare do nothing for this banner controller.
     */
    override fun startAd() {}

    override fun stopAd() {}

    override fun prepareAd() {}
}
