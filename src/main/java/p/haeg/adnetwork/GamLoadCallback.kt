/*
 * Relays a GAM rewarded-ad load result to a PubMatic listener: success calls onAdReceived with the
 * PubMatic ad, and a failure becomes a POBError built from GAM's code and message.
 */
package p.haeg.adnetwork

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.rewardedad.POBRewardedAd

internal class GamLoadCallback(
    private val listener: POBRewardedAd.POBRewardedAdListener?,
    private val ad: POBRewardedAd?,
) : RewardedAdLoadCallback() {
    /**
     * The loaded GAM ad is accepted but not passed on, so the listener only sees the PubMatic ad.
     */
    fun notifyAdReceived(gamAd: RewardedAd) {
        listener?.onAdReceived(ad)
    }

    override fun onAdFailedToLoad(gamError: LoadAdError) {
        listener?.onAdFailedToLoad(ad, POBError(gamError.code, gamError.message))
    }

    override fun onAdLoaded(gamAd: RewardedAd) {
        notifyAdReceived(gamAd)
    }
}
