/*
 * Finds the myTarget rewarded ad object behind a mediated ad and pairs it with a
 * MyTargetRewardedAdapter; no loader is created. Under MAX, AdMob or GAM mediation, a BaseAd is
 * searched for by reflection inside adRef. The search uses offset details from the shared myTarget
 * REWARDED adapter config. For any other mediator, adRef itself is returned as the ad object.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

internal class MyTargetRewardResolver(
    val adNetworkParams: AdNetworkParams
) : BaseAdapter() {
    override fun getParams() = adNetworkParams


    override fun createAdapter(): MyTargetRewardedAdapter {
        return MyTargetRewardedAdapter(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> resolveMyTargetAd()
            AdSdk.ADMOB -> resolveMyTargetAd()
            AdSdk.GAM -> resolveMyTargetAd()
            else -> adNetworkParams.adRef
        }
    }

    override fun createLoader(): Nothing? {
        return null
    }

    private fun resolveMyTargetAd(): Any? {
        // Returns null when the myTarget SDK is not bundled, so the BaseAd class below is never
        // touched without it.
        if (!AdUtils.isClassLoadable("com.my.target.common.BaseAd")) return null

        // The cast expects the REWARDED myTarget adapter object to be a RewardedFormatConfig.
        val adapterConfig = AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.MYTARGET,
            AdFormat.REWARDED
        ) as RewardedFormatConfig

        return ReflectionSearch.findInstanceCached(
            AdObjectType.MYTARGET_REWARDED_OBJECT,
            BaseAd::class.java,
            adNetworkParams.adRef,
            adapterConfig.objDetails.md
        )
    }
}
