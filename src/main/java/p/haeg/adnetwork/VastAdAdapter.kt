package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

/**
 * Banner event registration is off; display is reported from the activity and view callbacks
 * below.
 */
internal class VastAdAdapter(adNetworkParams: AdNetworkParams) : BannerAdapterBase(
    adNetworkParams = adNetworkParams,
    adParams = createAdParams(adNetworkParams),
    registerForBannerEvents = false
), UnityShowListener {

    init {
        // Runs after the base constructor, so the params built by createAdParams are already set.
        initAdapter(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun onLimitTimeoutChanged(newLimitTimeout: Long?) {
        applyLimitTimeout(newLimitTimeout)
    }

    /**
     * Reports the auction as completed before the base class handles the new timeout.
     */
    fun applyLimitTimeout(newLimitTimeout: Long?) {
        reportAuctionCompleted(params.mediatorExtraData.getAuctionId())
        super.onLimitTimeoutChanged(newLimitTimeout)
    }

    override fun onViewAttached(view: Any?) {
        onViewDisplayed(view)
    }

    override fun onActivityShown(activity: Activity?) {
        super.onActivityShown(activity)
        // The player data event is published before the display notification.
        eventBus.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
        notifyAdDisplayed(activity)
    }

    override fun onAdClosed() {
        reportAuctionCompleted(params.mediatorExtraData.getAuctionId())
        super.onAdClosed()
    }

    override fun updateMediatorData(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // A view, extra data and a BaseAdInfo adapter state are all required; otherwise
        // rewardedAd keeps its previous value.
        if (adView == null || mediatorExtraData == null) return
        val metaDataExtractor = adapterHolder.getCurrentState() as? BaseAdInfo<*> ?: return
        rewardedAd = UnityRewardedAd(
            adObject = adView,
            acceptedDisplayActivities = flowController?.getFeaturesParams()?.getDisplayActivityClassNames(),
            mediatorExtraData = mediatorExtraData,
            eventBus = eventBus,
            mediatorAdapter = metaDataExtractor,
            isInAppBidding = params.isActive()
        )
    }

    /**
     * Both factories fix the network to UNITY and the format to REWARDED; only scope, event bus
     * and mediator data come from the caller.
     */
    companion object AdapterFactory {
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

        fun createAdParams(adNetworkParams: AdNetworkParams): AdConfig4 {
            return AdConfig4(
                AdAdapterParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    network = AdSdk.UNITY,
                    mediatorList = AdSdkList.instance.getAll(),
                    adFormat = AdFormat.REWARDED,
                    mediatorAdNetwork = adNetworkParams.mediatorExtraData.getSdk(),
                    adUnitId = adNetworkParams.mediatorExtraData.getPlacementId(),
                    playerConfig = createVastPlayerConfig(adNetworkParams),
                )
            )
        }
    }

    fun notifyAdDisplayed(adObject: Any?) {
        // Nothing is dispatched for a null object.
        if (adObject == null) return

        eventDispatcher.dispatch(
            request = AdCallbackRequest(
                adParams = adEventSource?.adParams,
                scope = params.scope,
                objectTypes = AdObjectType.UNCACHEABLE,
                adObject = adObject,
                hashcode = 0,
                adInfo = adInfo,
                callerClass = VastAdAdapter::class.java,
                methodName = "onAdDisplayed",
            )
        )
    }
}
