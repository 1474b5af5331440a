/*
 * Sets up the feature flow for AdSdk.IRONSOURCE rewarded ads with the activity names from
 * IronSourceActivityList, and init starts verification at once. initAdAdapter builds the
 * RewardedAdAdapter source. The extract hooks take the ad's data from the params instead of from
 * the ad object.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * ironSource rewarded controller for ads whose data is not JSON (IronSourceRewardedAd takes those):
 * the ad is wrapped in RewardedAdAdapter with the data that IronSourceRewardedFactory left on the
 * params.
 */
internal class RewardedAdapter(adNetworkParams: AdNetworkParams) : BaseAdController2(
    adNetworkParams,
    FeatureFlowController(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.IRONSOURCE,
            IronSourceActivityList.getActivityNames(),
            AdFormat.REWARDED,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.placementId,
            EmptyDataListener()
        )
    ),
    false
) {

    init {
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun initAdAdapter(adObject: Any?, adInstanceInfo: AdInstanceInfo?) {
        // Without instance info no source is created, and adSource is left as the base class set
        // it.
        if (adInstanceInfo == null) return
        // An ad on the params that is not a BaseAdInfo is passed as null because of the safe cast.
        adSource = RewardedAdAdapter(
            adObject,
            displayActivityClassNames,
            adInstanceInfo,
            eventDispatcher,
            adNetworkParams.ad as? BaseAdInfo<Any>,
            adNetworkParams.isActive
        )
    }

    /**
     * The json comes from the params' ad info, not from adObj; any data that is not a JSONObject
     * gives null.
     */
    override fun extractJson(adObj: Any): JSONObject? = adNetworkParams.ad?.getData() as? JSONObject

    /**
     * The ad is used as given, and sid is ignored.
     */
    override fun extractAd(adObject: Any?, sid: String?): Any? = adObject

    /**
     * Always null, so no inner ad object is pulled out.
     */
    override fun extractAdObject(adObject: Any?): Any? = null
}
