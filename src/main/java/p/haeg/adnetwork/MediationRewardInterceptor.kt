/*
 * Intercepts Google Mobile Ads reward callbacks for a rewarded ad. createRewardListener finds the
 * OnUserEarnedRewardListener held inside the ad and keeps it. It then writes a proxy into the
 * matching fields of that listener's parent, so reward events reach the proxy first. The proxy
 * forwards each event to the kept listener and then calls destroyIfDone. createRewardItem reads
 * the reward item later, and the factory returns null unless both Google classes load.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MediationRewardInterceptor(
    mediationRewardInterceptorParams: MediationRewardInterceptorParams<OnUserEarnedRewardListener>,
) :
    RewardInterceptor<OnUserEarnedRewardListener, RewardItem>(params = mediationRewardInterceptorParams) {
    /**
     * Holds the original listener for the proxy to forward to; once release clears it, the proxy
     * forwards nothing.
     */
    @Volatile
    private var listener: OnUserEarnedRewardListener? = null

    override fun createRewardListener(ad: Any): OnUserEarnedRewardListener {
        val cachedInfo =
            ReflectionSearch.findHitScoped(
                AdObjectType.UNCACHEABLE,
                OnUserEarnedRewardListener::class.java,
                ad,
                params.config.getRiMd()
            )
        listener = cachedInfo?.`object` as OnUserEarnedRewardListener?

        return OnUserEarnedRewardListener { reward ->
            runSafely { listener?.onUserEarnedReward(reward) }
            destroyIfDone()
        }.also { proxy ->
            // Swap the original listener held by the ad for the intercepting one
            cachedInfo?.parent?.javaClass?.declaredFields?.forEach { field ->
                field.isAccessible = true
                // Only fields declared on the parent's own class with exactly this type are
                // replaced, because declaredFields skips inherited fields and == skips subtypes.
                if (field.type == OnUserEarnedRewardListener::class.java) {
                    field.set(cachedInfo.parent, proxy)
                }
            }
        }
    }

    override fun createRewardItem(ad: Any): RewardItem? {
        params.coroutineScope.launch(Dispatchers.Main) {
            // Runs later on the main thread and sets the inherited rewardItem; this method itself
            // always returns null.
            rewardItem = (ad as? RewardedAd)?.rewardItem
        }
        return null
    }

    override fun grantReward(rewardListener: OnUserEarnedRewardListener?, rewardItem: RewardItem?) {
        // With a null item, nothing is granted.
        if (rewardItem != null)
            rewardListener?.onUserEarnedReward(rewardItem)
    }

    override fun release() {
        super.release()
        listener = null
    }

    companion object {
        fun create(
            mediationRewardInterceptorParams: MediationRewardInterceptorParams<OnUserEarnedRewardListener>,
        ): MediationRewardInterceptor? =
            if (isClassLoadable("com.google.android.gms.ads.OnUserEarnedRewardListener") && isClassLoadable(
                    "com.google.android.gms.ads.rewarded.RewardedAd"
                )
            ) {
                MediationRewardInterceptor(mediationRewardInterceptorParams)
            } else null
    }
}
