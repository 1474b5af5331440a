/*
 * Controller for Moloco rewarded ads that extracts the ad's web view and mutes its video player.
 * The constructor loads the Moloco rewarded config and then attaches the ad; attachAd builds the
 * MolocoAdWrapper that load delegates to. After loading it tries to extract the web view. If no
 * view or web view is found, it reports the ad as validated on display and switches to waiting, so
 * extraction is retried from the activity once shown. The feature flow and its ExoPlayer muter are
 * built in the companion from the params.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class MolocoRewardedAdapter(adNetworkParams: AdNetworkParams) : AdBase(
    adNetworkParams,
    createAdNetwork(adNetworkParams),
    false
) {
    private lateinit var config: MolocoRewardedConfig
    /**
     * This stays DO_NOT_WAIT unless loading could not reach a web view; the display hook reads it
     * to decide on a retry.
     */
    private var verificationStatus = VerificationStatus.DO_NOT_WAIT

    init {
        // This must run before anything dispatches extraction, because dispatchWebViewTask reads
        // the lateinit config.
        loadRewardedConfig()
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        if (activity != null) {
            if (verificationStatus == VerificationStatus.WAIT_FOR_DIAGNOSING) {
                dispatchWebViewTask(activity)
            }
            // Published on every display, whether or not an extraction was retried.
            eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
        }
    }

    override fun load() {
        adHandler.load()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return verificationStatus
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        if (adNetworkView != null) {
            // The callback receives the found web view, or null when none was found, and null
            // switches to waiting.
            dispatchWebViewTask(adNetworkView, "onAdLoaded") {
                if (it == null) {
                    reportWaitForDiagnosing()
                }
            }
        } else {
            reportWaitForDiagnosing()
        }
    }

    private fun reportWaitForDiagnosing() {
        verificationStatus = VerificationStatus.WAIT_FOR_DIAGNOSING
        adNetworkParams.eventsBridge?.notifyAdAnalyzed(
            adNetworkParams.mediatorExtraData.getAdRef(),
            AdFormat.REWARDED,
            AdSdk.MOLOCO,
            adNetworkParams.mediatorExtraData.placementId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            adNetworkParams.publisherEventsBridge,
        )
    }

    /**
     * The adapter object registered for Moloco rewarded must be a MolocoRewardedConfig, or the
     * cast throws.
     */
    fun loadRewardedConfig() {
        config =
            AdSdkManager2.getDefaultInstance()
                .getAdapterObject(AdSdk.MOLOCO, AdFormat.REWARDED) as MolocoRewardedConfig
    }

    override fun attachAd(
        adView: Any?,
        mediatorExtraData: AdInstanceInfo?,
    ) {
        // Without a view or instance info no wrapper is built, and adHandler stays as it was.
        if (adView == null || mediatorExtraData == null) {
            return
        }

        (adNetworkParams.ad as? BaseAdInfo<Any>)?.let {
            // Built only when the params' ad is a BaseAdInfo. The wrapper gets the feature params'
            // display activity names, or null without features.
            adHandler = MolocoAdWrapper(
                adView, features?.featuresParams?.displayActivityClassNameList,
                AdFormat.REWARDED,
                mediatorExtraData, it, eventDispatcher
            )
        }
    }

    fun dispatchWebViewTask(
        extractFrom: Any,
        eventFunctionName: String = "onAdDisplayed",
        resultCallback: ((rootView: WebView?) -> Unit)? = null
    ) {
        // Runs the web view extractor over the given object, with adState as the JS wrapper flow.
        // The md value falls back to a fixed value when the config's md is null, and
        // resultCallback, if given, receives the extraction result.
        eventTracker.start(
            WebViewExtractorParams(
                coroutineScope = adNetworkParams.scope,
                reflectionId = AdObjectType.MOLOCO_REWARDED_MRAID_WEBVIEW,
                from = extractFrom,
                md = config.wvDetails.md ?: 0x6,
                jsWrapperFlow = adState,
                params = adController?.adParams,
                adNetworkClass = MolocoRewardedAdapter::class.java,
                functionName = eventFunctionName,
                resultCallback = resultCallback,
            )
        )
    }

    companion object {
        /**
         * This lives in the companion because it runs as a superclass constructor argument. The
         * three renderer activity names become the flow's display activity list.
         */
        fun createAdNetwork(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.MOLOCO,
                    displayActivityClassNameList = listOf(
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticAdActivity",
                    ),
                    presentationAdFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placementId,
                    playerMuter = createPlayerParams(adNetworkParams)
                )
            )
        }

        /**
         * Player extraction runs on Dispatchers.Default and callbacks on Main. The stats
         * preference key is the reflection id's enum name plus a fixed suffix.
         */
        private fun createPlayerParams(adNetworkParams: AdNetworkParams): ExoPlayerVolumeMuter {
            return ExoPlayerVolumeMuter(
                playerParams = PlayerParams(
                    adSdk = AdSdk.MOLOCO,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdDataType.MRAID,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.MOLOCO_REWARDED_EXOPLAYER,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = "${AdObjectType.MOLOCO_REWARDED_EXOPLAYER.name}Mraid_Pref_Key",
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }
    }
}
