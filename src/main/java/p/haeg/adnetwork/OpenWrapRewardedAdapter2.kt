/*
 * Adapts a rewarded ad from a rendering SDK to the shared adapter base. The companion builds the
 * feature flow controller before the instance exists. The controller carries the event bus, scope,
 * the SDK's full-screen activity name and a video player adapter set up for VAST rewarded
 * playback. Construction attaches the ad reference and passes the ad's data provider to webViewAd.
 * attachAd wraps the view in a session that uses the controller ad as its extractor, and
 * onAdActivityDisplayed publishes the shown activity as player data ready.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class OpenWrapRewardedAdapter2(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(
    adNetworkParams, createMediatorConfig(adNetworkParams), false
) {
    companion object {
        private val ACTIVITIES = listOf(
            "com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity",
        )

        /**
         * Runs as an argument to the superclass constructor, so it can use only adNetworkParams
         * and companion members.
         */
        private fun createMediatorConfig(adNetworkParams: AdNetworkParams): FeatureFlowController {
            val featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.OPEN_WRAP_DFP,
                displayActivityClassNameList = ACTIVITIES,
                presentationAdFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.sdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = createPlayerConfig(adNetworkParams)
            )
            return FeatureFlowController(
                featuresParams = featuresParams
            )
        }

        /**
         * The positional arguments after reflectionId fill the remaining PlayerParams slots with
         * the Default and Main dispatchers, followed by null.
         */
        private fun createPlayerConfig(adNetworkParams: AdNetworkParams) =
            PubmaticVideoPlayerAdapter(
                playerParams = PlayerParams(
                    adSdk = AdSdk.OPEN_WRAP_DFP,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.UNCACHEABLE,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    null,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
    }

    init {
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
        // The provider argument is null when adNetworkParams has no ad.
        webViewAd.addSignal(adNetworkParams.ad?.adDataProvider)
    }

    override fun attachAd(
        adView: Any?,
        mediatorExtraData: AdInstanceInfo?,
    ) {
        // Without a view, instance info, or a controller ad that implements BaseAdInfo, no
        // session is created.
        if (adView == null || mediatorExtraData == null) return
        // Without a view, instance info, or an ad that can be treated as BaseAdInfo, no session is
        // created and mediatedAd is left as it was.
        val ad = adNetworkParams.ad as? BaseAdInfo<Any> ?: return
        // The class name list comes from the controller built in the companion, so the session
        // uses the same full-screen activity name.
        mediatedAd = AdSessionWrapper(
            adObject = adView,
            classNameList = features?.featuresParams?.displayActivityClassNameList,
            adFormat = AdFormat.REWARDED,
            mediatorExtraData = mediatorExtraData,
            extractor = ad,
            eventBus = eventDispatcher
        )
    }

    override fun setAdObject(view: Any?) {
        super.setAdObject(view)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        // The base handling runs first; then the displayed activity itself is sent as the payload
        // of ON_AD_PLAYER_DATA_READY.
        super.onAdActivityDisplayed(activity)
        eventDispatcher.publish(
            AdEventType2.ON_AD_PLAYER_DATA_READY,
            activity
        )
    }
}
