/*
 * Adapts Unity VAST interstitials. The companion builds the feature controller with a Unity video
 * player helper, and init attaches the ad so attachAd can create a UnityInterstitialAd2. When the
 * ad activity is displayed, player-data-ready is published and WebView extraction starts from that
 * activity. Show completion for the auction is signalled on resume and when the duration limit is
 * exceeded, each time before the base handling runs.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class UnityVastInterstitialNetwork(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(
    adNetworkParams,
    buildAdParams(adNetworkParams),
    false
), UnityShowListener {

    init {
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    companion object {
        fun buildAdParams(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.UNITY,
                    ActivityClassNames.all(),
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId,
                    buildPlayer(adNetworkParams)
                )
            )
        }

        fun buildPlayer(adNetworkParams: AdNetworkParams): AdEventHandler {
            return UnityVideoPlayerHelper(
                PlayerParams(
                    AdSdk.UNITY,
                    AdFormat.INTERSTITIAL,
                    AdDataType.VAST,
                    adNetworkParams.scope,
                    AdObjectType.UNCACHEABLE,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD,
                    null
                )
            )
        }
    }

    /**
     * Routed through applyLimitTimeout so show completion is notified before the base timeout
     * handling.
     */
    override fun onDurationExceeded(duration: Long?) {
        applyLimitTimeout(duration)
    }

    /**
     * Completion is notified before the base resume logic runs.
     */
    override fun onResume() {
        notifyShowComplete(adNetworkParams.mediatorExtraData.auctionId)
        super.onResume()
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // If either the view or the instance info is null, mediatedAd is left unchanged.
        if (adView == null || mediatorExtraData == null) return
        // The safe cast passes null when the ad is not a BaseAdInfo; the generic argument itself
        // is not checked at runtime.
        mediatedAd = UnityInterstitialAd2(
            adView,
            displayActivityClassNames,
            mediatorExtraData,
            adNetworkParams.ad as? BaseAdInfo<Any>,
            eventDispatcher,
            adNetworkParams.isActive
        )
    }

    fun applyLimitTimeout(duration: Long?) {
        notifyShowComplete(adNetworkParams.mediatorExtraData.auctionId)
        // Calls the base method directly; calling onDurationExceeded here would re-enter the
        // override and recurse without end.
        super.onDurationExceeded(duration)
    }

    override fun setAdObject(view: Any?) {
        super.setAdObject(view)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // Published before extraction starts, so player listeners receive the activity first.
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
        notifyAdDisplayed(activity)
    }

    fun notifyAdDisplayed(from: Any?) {
        // Null sources are ignored, so no extraction session starts.
        if (from == null) return
        val classType = UnityVastInterstitialNetwork::class.java
        // The md value falls back to 0 when the Unity config or its urlsConfig is missing.
        eventTracker.start(
            WebViewExtractorParams(
                adNetworkParams.scope,
                AdObjectType.UNCACHEABLE,
                from,
                UnityInterstitialAd.getConfig()?.urlsConfig?.md ?: 0,
                sessionController,
                classType,
                "onAdDisplayed",
                webViewAd?.adParams
            )
        )
    }
}
