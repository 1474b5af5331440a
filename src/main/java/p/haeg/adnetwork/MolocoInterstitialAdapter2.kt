/*
 * Wraps a Moloco interstitial so its lifecycle can be followed and its WebView found. The
 * companion builds a feature controller, holding an ExoPlayer muter, that is passed to AdBase.
 * Init reads the Moloco interstitial config and then attaches the ad; attachAd installs a
 * MolocoAdWrapper as adHandler, which load() forwards to. When the ad loads, dispatchEvent starts
 * WebView extraction from the ad object. If none is found, the status becomes WAIT_FOR_DIAGNOSING
 * and extraction is tried again from the activity once it is displayed.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class MolocoInterstitialAdapter2(adNetworkParams: AdNetworkParams) :
    AdBase(adNetworkParams, buildAdInfo(adNetworkParams), false) {

    private lateinit var config: InterstitialAdConfig
    /**
     * Starts as DO_NOT_WAIT and changes only to WAIT_FOR_DIAGNOSING, in onAdLoaded when no WebView
     * comes back; nothing here sets it back.
     */
    private var verificationStatus = VerificationStatus.DO_NOT_WAIT

    init {
        // Runs before the ad is attached so that the lateinit config is set before dispatchEvent
        // reads wvDetails; reading it earlier would throw.
        loadConfig()
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        if (activity != null) {
            // The displayed activity is searched only after extraction in onAdLoaded found
            // nothing; it uses the default "onAdDisplayed" name and a callback that ignores the
            // result.
            if (verificationStatus == VerificationStatus.WAIT_FOR_DIAGNOSING) {
                dispatchEvent(activity) { }
            }
            // Published for every displayed activity, whether or not extraction was retried.
            eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
        }
    }

    override fun load() {
        // Does nothing while adHandler is null, for example when attachAd did not create the
        // wrapper.
        adHandler?.load()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return verificationStatus
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        if (ad != null) {
            // Passes "onAdLoaded" as the function name instead of the default "onAdDisplayed".
            dispatchEvent(ad, "onAdLoaded") { view ->
                // No webview found yet: verification has to wait for diagnosing
                if (view == null) {
                    verificationStatus = VerificationStatus.WAIT_FOR_DIAGNOSING
                }
            }
        }
    }

    private fun loadConfig() {
        config =
            AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.MOLOCO, AdFormat.INTERSTITIAL
            ) as InterstitialAdConfig
    }

    override fun attachAd(ad: Any?, instanceInfo: AdInstanceInfo?) {
        if (ad != null && instanceInfo != null) {
            runSafely {
                val info = adNetworkParams.ad
                // If adNetworkParams.ad is not a BaseAdInfo, the block returns and adHandler stays
                // unset.
                val adInfo = info as? BaseAdInfo<Any> ?: return@runSafely
                adHandler = MolocoAdWrapper(ad, features?.featuresParams?.displayActivityClassNameList, AdFormat.INTERSTITIAL, instanceInfo, adInfo, eventDispatcher)
            }
        }
    }

    companion object {
        fun buildAdInfo(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.MOLOCO,
                    displayActivityClassNameList = listOf(
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticAdActivity"
                    ),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placementId,
                    playerMuter = buildRenderConfig(adNetworkParams)
                )
            )
        }

        fun buildRenderConfig(adNetworkParams: AdNetworkParams): ExoPlayerVolumeMuter {
            return ExoPlayerVolumeMuter(
                PlayerParams(
                    adSdk = AdSdk.MOLOCO,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.MRAID,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.MOLOCO_INTERSTITIAL_EXOPLAYER,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = "${AdObjectType.MOLOCO_INTERSTITIAL_EXOPLAYER.name}mr_ad_Pref_Key",
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }
    }

    /**
     * Starts eventTracker with the object to search (ad or activity), the triggering event name
     * and the controller's current params; resultCallback gets the WebView found, or null.
     */
    private fun dispatchEvent(extractFrom: Any, eventFunctionName: String = "onAdDisplayed", resultCallback: ((WebView?) -> Unit)? = null) {
        eventTracker.start(
            WebViewExtractorParams(
                coroutineScope = adNetworkParams.scope,
                reflectionId = AdObjectType.MOLOCO_INTERSTITIAL_MRAID_WEBVIEW,
                from = extractFrom,
                md = config.wvDetails.md ?: 12,
                jsWrapperFlow = adState,
                adNetworkClass = MolocoInterstitialAdapter2::class.java,
                functionName = eventFunctionName,
                params = adController?.getAdParams(),
                resultCallback = resultCallback
            )
        )
    }
}
