/*
 * Provides the rewarded-ad adapter for Fyber ads mediated through LEVELPLAY or IRONSOURCE and, for
 * those mediators, locates the adapter details behind the loaded ad. Other mediators get adRef
 * back unchanged.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.unity3d.mediation.LevelPlayAdInfo
import p.haeg.adnetwork.AdUtils.isClassLoadable

internal class FyberRewardedAdNetwork(
    val adNetworkParams: AdNetworkParams,
) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): AdController {
        return FyberRewardedAdapterFactory().create(adNetworkParams)
    }

    override fun createLoader(): Nothing? = null

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdk) {
            AdSdk.LEVELPLAY,
            AdSdk.IRONSOURCE -> {
                loadFyberRewardedAd()
            }

            else -> adNetworkParams.adRef
        }
    }

    private fun loadFyberRewardedAd(): Any? {
        if (!isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) {
            return null
        }
        // Each step returns null when its lookup fails: the wrapper class is missing, no ad info
        // matches adRef, the ad id is null, or no cached map holds that id.
        val adInfo: LevelPlayAdInfo = LevelPlayAdHelper.getMatchingLevelPlayAdInfo(adNetworkParams.adRef) ?: return null
        val adId = adInfo.adId ?: return null
        val cachedRewarded =
            MapSearchUtils.findFirstOf(LevelPlayAdHelper.getCachedObjectOrLoad(), adId, 0)?.parent
                ?: return null

        // Keeps entries whose key contains both the ad id and rewardedVideo-Fyber and whose value
        // loaded successfully, then takes the first one. Adapter details are looked up from the
        // entry itself first, then from its value.
        return (cachedRewarded as Map<*, *>).asSequence()
            .filter {
                val key = it.key.toString()
                key.contains(adId) && key.contains("rewardedVideo-Fyber") && LevelPlayAdHelper.isLoadedSuccessfully(it.value)
            }.toList().firstOrNull()?.let { entry ->
                return LevelPlayAdHelper.getAdapterDetailsForWrapper(entry)
                    ?: LevelPlayAdHelper.getAdapterDetailsForWrapper(entry.value)
            }
    }
}
