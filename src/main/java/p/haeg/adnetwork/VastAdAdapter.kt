/*
 * Adapts a Unity rewarded VAST ad to the generic network adapter. The companion builds the feature
 * controller and video player helper that go to the base constructor, and init attaches the
 * incoming ad reference. attachAd wraps the view in a UnityRewardedAd as mediatedAd. The display,
 * close and duration-exceeded callbacks run base handling together with extra notifications. These
 * are show completion keyed by the auction id, a player-data event, and a web view extraction
 * started through eventTracker.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class VastAdAdapter(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(
    adNetworkParams,
    createAdParams(adNetworkParams),
    false
), UnityShowListener {

    init {
        // Runs after the base constructor, so base state built from createAdParams exists before
        // the ad reference is attached.
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun onDurationExceeded(newLimitTimeout: Long?) {
        applyLimitTimeout(newLimitTimeout)
    }

    fun applyLimitTimeout(newLimitTimeout: Long?) {
        // Show completion is reported with the auction id before the base handling runs;
        // onAdClosed follows the same order.
        notifyShowComplete(adNetworkParams.mediatorExtraData.getAuctionId())
        super.onDurationExceeded(newLimitTimeout)
    }

    override fun setAdObject(view: Any?) {
        super.setAdObject(view)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // The player-data event goes out after base display handling and before the web view
        // extraction starts.
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
        notifyAdDisplayed(activity)
    }

    override fun onAdClosed() {
        notifyShowComplete(adNetworkParams.mediatorExtraData.getAuctionId())
        super.onAdClosed()
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // A view, extra data and a BaseAdInfo adapter state are all required; otherwise
        // mediatedAd keeps its previous value.
        if (adView == null || mediatorExtraData == null) return
        val metaDataExtractor = adNetworkParams.ad as? BaseAdInfo<Any> ?: return
        // isActive is passed through; it is the same flag CompositeBase uses to choose the bid
        // adapter.
        mediatedAd = UnityRewardedAd(
            adView,
            displayActivityClassNames,
            mediatorExtraData,
            eventDispatcher,
            metaDataExtractor,
            adNetworkParams.isActive
        )
    }

    companion object AdapterFactory {
        /**
         * Player helper for an uncacheable Unity rewarded VAST ad on the params' scope, using the
         * Default and Main dispatchers; it becomes playerMuter in the feature params.
         */
        fun createVastPlayerConfig(adNetworkParams: AdNetworkParams): AdEventHandler {
            return UnityVideoPlayerHelper(
                PlayerParams(
                    AdSdk.UNITY,
                    AdFormat.REWARDED,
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

        /**
         * This is called in the superclass argument list, so it can use only adNetworkParams and
         * no instance state.
         */
        fun createAdParams(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.UNITY,
                    displayActivityClassNameList = ActivityClassNames.all(),
                    presentationAdFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.getSdk(),
                    adUnitId = adNetworkParams.mediatorExtraData.getPlacementId(),
                    playerMuter = createVastPlayerConfig(adNetworkParams),
                )
            )
        }
    }

    fun notifyAdDisplayed(adObject: Any?) {
        if (adObject == null) return

        // The extraction is tagged with this adapter class and the onAdDisplayed name, and uses
        // webViewAd's params, which may be null, and sessionController.
        eventTracker.start(
            WebViewExtractorParams(
                params = webViewAd?.adParams,
                coroutineScope = adNetworkParams.scope,
                reflectionId = AdObjectType.UNCACHEABLE,
                from = adObject,
                md = 0,
                jsWrapperFlow = sessionController,
                adNetworkClass = VastAdAdapter::class.java,
                functionName = "onAdDisplayed",
            )
        )
    }
}
