/*
 * Reward interceptor for ironSource rewarded video. It finds the smash listener inside an ad by
 * reflection and grants the reward by calling that listener's rewarded callback. The factory
 * returns null when the listener class cannot be loaded, so callers must handle a missing
 * interceptor.
 */
package p.haeg.adnetwork

import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener

internal class RewardedVideoRewardInterceptor(
    mediationRewardInterceptorParams: MediationRewardInterceptorParams<RewardedVideoSmashListener?>
) : RewardInterceptor<RewardedVideoSmashListener?, Unit?>(
    mediationRewardInterceptorParams
) {

    fun validateAd(ad: Any) {}

    override fun createRewardListener(ad: Any): RewardedVideoSmashListener? {
        // The search index comes from the config. A null result means no listener was found, and
        // grantReward then does nothing.
        val index = params.config.getRiMd()
        return ReflectionSearch.findInstanceOrNull(
            RewardedVideoSmashListener::class.java,
            ad,
            index
        )
    }

    /** The smash listener's reward callback takes no item, so Unit stands for a ready reward. */
    override fun createRewardItem(ad: Any): Unit? = Unit

    override fun grantReward(
        rewardListener: RewardedVideoSmashListener?,
        rewardItem: Unit?
    ) {
        rewardListener?.onRewardedVideoAdRewarded()
    }


    companion object Factory {

        fun create(mediationRewardInterceptorParams: MediationRewardInterceptorParams<RewardedVideoSmashListener?>): RewardedVideoRewardInterceptor? {
            return if (AdUtils.isClassLoadable("com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener")) RewardedVideoRewardInterceptor(
                mediationRewardInterceptorParams
            ) else null
        }
    }
}
