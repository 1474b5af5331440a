/*
 * Builds the feature flow for AdSdk.UNITY interstitials over all activity class names, with a
 * UnityVideoPlayerHelper set for MRAID data. As a UnityShowListener, it reports show completion
 * for the auction id. The config is fetched at construction and again on every load. When the ad's
 * activity appears, player data is published and the WebView extractor is started with the
 * config's md value. The tag enricher is shared between init and attachAd, which stamps it with
 * the content's SDK version.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

/**
 * Unity interstitial controller for MRAID and unknown content (JSON goes to UnityInterstitialAd,
 * VAST to UnityVastInterstitialNetwork), as UnityRewardedAd2 is for rewarded ads: the ad's WebView
 * is searched in the activity that shows it.
 */
internal class UnityInterstitialAd3(adNetworkParams: AdNetworkParams) : AdBase(
    adNetworkParams,
    FeatureFlowController(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.UNITY,
            ActivityClassNames.all(),
            AdFormat.INTERSTITIAL,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.placementId,
            UnityVideoPlayerHelper(
                PlayerParams(
                    AdSdk.UNITY,
                    AdFormat.INTERSTITIAL,
                    AdDataType.MRAID,
                    adNetworkParams.scope,
                    AdObjectType.UNCACHEABLE
                )
            )
        )
    ),
    false
), UnityShowListener {

    /**
     * Declared before init, so it exists when init passes it to attachAdWithInfo and when attachAd
     * sets its source id.
     */
    private val tagEnricher = TagEnricher(Dispatchers.Default)

    /**
     * Null when nothing of type InterstitialLegacyConfig is registered for UNITY and INTERSTITIAL;
     * the WebView search then gets 0 for md.
     */
    private var config: InterstitialLegacyConfig? = null

    init {
        // The config is read before the ad is attached, and the WebView search reads it later.
        loadConfig()
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, tagEnricher)
    }

    private fun loadConfig() {
        // The safe cast leaves config null instead of throwing when another type is registered.
        config = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.UNITY, AdFormat.INTERSTITIAL) as? InterstitialLegacyConfig
    }

    override fun attachAd(adRef: Any?, mediatorExtraData: AdInstanceInfo?) {
        // The Unity content parsed by the factory gives the markup that the enricher tags.
        val adContent = adNetworkParams.ad as? BaseAdInfo<Any>
        (adContent as? UnityAdContent)?.let { tagEnricher.setSourceId(it.getSdkVersion()) }
        // adContent is null when the params' ad is not a BaseAdInfo; the handler is built either
        // way.
        adHandler = UnityInterstitialAd2(
            adRef,
            displayActivityClassNames,
            mediatorExtraData,
            adContent,
            eventDispatcher,
            adNetworkParams.isActive
        )
    }

    override fun load() {
        // Re-reads the config before the handler loads, so each load sees the object registered at
        // that moment.
        loadConfig()
        adHandler.load()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Verification happens on display, so the load is reported as not verified yet.
        adNetworkParams.eventsBridge?.notifyAdAnalyzed(
            adNetworkParams.mediatorExtraData.adRef,
            AdFormat.INTERSTITIAL,
            AdSdk.UNITY,
            adNetworkParams.mediatorExtraData.placementId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            adNetworkParams.publisherEventsBridge
        )
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // Player data is published with the showing activity before the extractor starts.
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
        // The extractor searches this activity for the interstitial WebView, using md from the
        // config or 0, the current ad state and this class with "onAdDisplayed" as identifiers.
        eventTracker.start(
            WebViewExtractorParams(
                adNetworkParams.scope,
                AdObjectType.UNITY_INTERSTITIAL_WEBVIEW,
                activity,
                config?.webViewConfig?.md ?: 0,
                adState,
                UnityInterstitialAd3::class.java,
                "onAdDisplayed",
                adController?.adParams
            )
        )
    }

    override fun onResume() {
        // Show completion is reported for this auction before the base class handles the resume.
        notifyShowComplete(adNetworkParams.mediatorExtraData.auctionId)
        super.onResume()
    }

    override fun onDurationExceeded(value: Long?) {
        // Running past the duration also reports the show complete before the base handling.
        notifyShowComplete(adNetworkParams.mediatorExtraData.auctionId)
        super.onDurationExceeded(value)
    }
}
