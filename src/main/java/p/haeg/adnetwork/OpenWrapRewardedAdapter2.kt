package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

/**
 * Rewarded OpenWrap ad shown through GAM. Its flow watches the PubMatic full-screen activity, and
 * it feeds VAST player data through a PubMatic player adapter.
 */
internal class OpenWrapRewardedAdapter2(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(
    adNetworkParams, createMediatorConfig(adNetworkParams), false
) {
    companion object {
        private val ACTIVITIES = listOf(
            "com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity",
        )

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

        private fun createPlayerConfig(adNetworkParams: AdNetworkParams) =
            PubmaticVideoPlayerAdapter(
                params = PlayerParams(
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
        setupAdProvider(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
        adEventSource.onUserConsumed(adNetworkParams.ad?.adDataProvider)
    }

    override fun attachAd(
        adView: Any?,
        mediatorExtraData: AdInstanceInfo?,
    ) {
        // Without a view, instance info, or a controller ad that implements BaseAdInfo, no
        // session is created.
        if (adView == null || mediatorExtraData == null) return
        val ad = adNetworkParams.ad as? BaseAdInfo<*> ?: return
        adSession = AdSessionWrapper(
            adObjectRef = adView,
            activityClassNames = flowController?.featuresParams?.displayActivityClassNameList,
            format = AdFormat.REWARDED,
            adInstanceInfo = mediatorExtraData,
            adDataProvider = ad,
            eventBus = eventDispatcher
        )
    }

    override fun setAdObject(view: Any?) {
        startLoad(view)
    }

    /**
     * Publishes the displaying activity so that player data can be read once it is on screen.
     */
    override fun onActivityReady(activity: Activity) {
        super.onActivityReady(activity)
        eventDispatcher.publish<Activity>(
            type = AdEventType2.ON_AD_PLAYER_DATA_READY,
            adObject = activity
        )
    }
}
