/*
 * Adapter for Prebid interstitial video ads. It builds a feature flow that lists the
 * InterstitialVideo class for display and gets an ExoPlayer volume muter, and it attaches the ad
 * during construction. After load, it searches asynchronously for the WebView and hands it to the
 * session controller. On display, it publishes display events and, once the InterstitialVideo
 * instance is found, player and dialog events. Player configs come from a holder that is reloaded
 * after each load.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

class PrebidInterstitialVideoAd(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: PrebidMediationRefIdParams
) : AdNetworkAdapter(
    adNetworkParams,
    createFeaturesParams(adNetworkParams, reflectionIdParams).let {
        /**
         * Built inside the superclass constructor argument, before any field of this class exists;
         * this is why the parameters come from a companion function.
         */
        FeatureFlowController(it)
    },
    false
), PlayerConfigProvider {

    private val playerConfigs = PrebidConfigHolder(adNetworkParams)
    private val videoHandler = DialogCloseHandler(adNetworkParams)

    companion object {
        private fun createFeaturesParams(
            adNetworkParams: AdNetworkParams,
            reflectionIdParams: PrebidMediationRefIdParams
        ): FeaturesParams {
            val eventBus = adNetworkParams.eventBus
            val scope = adNetworkParams.scope
            // The ad SDK is fixed to Prebid, while mediationSdk and adUnitId come from the
            // mediator data.
            val adNetworkSdk = AdSdk.PREBID
            // The same class name is checked again before the dialog lookup in setAdObject.
            val adNetworkAdapterClasses = listOf("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")
            val mediatorAdFormat = AdFormat.INTERSTITIAL
            val adSdk = adNetworkParams.mediatorExtraData.mediatorSdk
            val placementId = adNetworkParams.mediatorExtraData.placementId

            val playerParams = PlayerParams(
                adNetworkParams.mediatorExtraData.mediatorSdk,
                AdFormat.INTERSTITIAL,
                AdDataType.VAST,
                coroutineScope = adNetworkParams.scope,
                reflectionId = reflectionIdParams.exoPlayer,
                playerConfigOwner = PlayerConfigOwner.PREBID
            )

            return FeaturesParams(
                eventBus = eventBus,
                coroutineScope = scope,
                adSdk = adNetworkSdk,
                displayActivityClassNameList = adNetworkAdapterClasses,
                presentationAdFormat = mediatorAdFormat,
                mediationSdk = adSdk,
                adUnitId = placementId,
                playerMuter = ExoPlayerVolumeMuter(playerParams)
            )
        }
    }

    init {
        // Binding runs in init, so attachAd sees only constructor state and fields
        // declared above this block.
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase? {
        return playerConfigs.getPlayerConfig(adDataType, playerConfigOwner)
    }

    // Reloads player configs after every load, so later getPlayerConfig calls see the reloaded
    // state.
    override fun load() {
        super.load()
        releaseConfigs()
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // Without bidding data the wrapper is set to null. The cast throws if the ad is not a
        // MediationInfo.
        mediatedAd = adNetworkParams.inAppBidding?.let {
            PrebidAdWrapper(
                inAppBidding = it,
                adActivityClassNames = features?.featuresParams?.displayActivityClassNameList,
                dataExtractor = adNetworkParams.ad as MediationInfo,
                mediatorExtraData = mediatorExtraData,
                nativeFormatClass = AdType2.INTERSTITIAL_VAST,
                eventBus = eventDispatcher
            )
        }
    }

    override fun getVerificationStatus(): VerificationStatus
        = VerificationStatus.DO_NOT_WAIT

    // Removes the close-handler listeners after the superclass teardown.
    override fun destroy() {
        super.destroy()
        startTracking()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Skipped when the config has no wv entry. sessionController is captured now and receives
        // whatever the asynchronous search delivers.
        configSource.wv?.let {
            val adRef = reflectionIdParams.webView
            val adapterData = sessionController
            ReflectionSearch.findInstanceAsync(
                adRef,
                WebView::class.java,
                adNetworkView,
                it.md
            ) { webView ->
                adapterData.setWebView(webView)
            }
        }
    }

    override fun setAdObject(view: Any?) {
        // Copies adRef into adObject before the display event, so listeners that read adObject see
        // the shown ad.
        adNetworkParams.mediatorExtraData.adObject = adNetworkParams.mediatorExtraData.adRef
        eventDispatcher.publish(AdEventType2.ON_AD_DISPLAYED, view)
        // The dialog search runs only when Prebid's InterstitialVideo class loads and the config
        // has an aDialog entry; a null result publishes nothing.
        if (AdUtils.isClassLoadable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            configSource.aDialog?.let { dialogConfig ->
                ReflectionSearch.findInstanceAsync(
                    reflectionIdParams.androidDialog,
                    InterstitialVideo::class.java,
                    view,
                    dialogConfig.md
                ) { interstitial ->
                    interstitial?.let {
                        // Player-data-ready is published before dialog-displayed for the same
                        // instance.
                        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, it)
                        eventDispatcher.publish(AdEventType2.ON_AD_DIALOG_DISPLAYED, it)
                    }
                }
            }
        }
    }

    // Does nothing; display is reported from setAdObject instead.
    override fun onAdActivityDisplayed(activity: Activity) {
    }

    fun startTracking() {
        videoHandler.removeListeners()
    }

    fun releaseConfigs() {
        playerConfigs.reload()
    }

    // Read from the holder on every access, so a reload in releaseConfigs is visible here.
    override val configSource: AdNetworkConfig8 get() {
        return playerConfigs.configSource
    }

}
