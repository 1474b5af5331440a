/*
 * Rewarded-ad interceptor for MAX that pulls a MaxReward out of the ad by reflection and passes it
 * to the app's listener. Two reflection lookups are chained: first a MediationAdapterBase inside
 * the ad, then a MaxReward inside that adapter, each located by its own config value. The listener
 * and the ad are read back from weak references in params. The companion factory builds an
 * instance only when the three AppLovin classes can be loaded.
 */
package p.haeg.adnetwork

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.adapters.MediationAdapterBase

internal class MaxRewardInterceptor(
    mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>
) : RewardInterceptor<MaxRewardedAdListener, MaxReward>(mediationRewardInterceptorParams) {

    /**
     * The inner lookup's result is the search source for the outer one, so a missing adapter
     * leaves nothing for the reward search to start from.
     */
    override fun createRewardItem(ad: Any) = ReflectionSearch.findInstanceCached(
        AdObjectType.UNCACHEABLE,
        MaxReward::class.java,
        ReflectionSearch.findInstanceCached(
            AdObjectType.UNCACHEABLE,
            MediationAdapterBase::class.java,
            ad,
            params.config.getPreRiMd()
        ),
        params.config.getRiMd()
    )
    @Suppress("UNCHECKED_CAST")
    override fun createRewardListener(ad: Any) = params.weakRefOfRewardListener?.get() as MaxRewardedAdListener?

    override fun grantReward(rewardListener: MaxRewardedAdListener?, rewardItem: MaxReward?) {
        // No reward item means nothing is granted. A MaxAd that is no longer held by the weak
        // reference, or a missing listener, also skips the callback silently.
        val item = rewardItem ?: return
        val maxAd = params.weakRefOfAd.get() as? MaxAd
        maxAd?.let { rewardListener?.onUserRewarded(it, item) }
    }

    companion object {
        /**
         * Returns null instead of failing when any required class is absent, so callers must
         * handle a missing interceptor.
         */
        fun create(mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>) =
            if (AdUtils.isClassLoadable("com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener") &&
                AdUtils.isClassLoadable("com.applovin.mediation.MaxReward") &&
                AdUtils.isClassLoadable("com.applovin.mediation.adapters.MediationAdapterBase")
            ) {
                MaxRewardInterceptor(mediationRewardInterceptorParams)
            } else {
                null
            }
    }
}
