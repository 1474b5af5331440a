/*
 * Forwards Google Mobile Ads full-screen events for a rewarded ad to a PubMatic rewarded-ad
 * listener, always naming the PubMatic ad as the source rather than the GAM ad. A show failure
 * becomes a POBError carrying GAM's error code and message; with a null listener every event is
 * dropped.
 */
package p.haeg.adnetwork

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.rewardedad.POBRewardedAd

internal class GamFullScreenCallback(
    private val listener: POBRewardedAd.POBRewardedAdListener?,
    private val ad: POBRewardedAd?,
) : FullScreenContentCallback() {
    override fun onAdClicked() {
        listener?.onAdClicked(ad)
    }

    override fun onAdDismissedFullScreenContent() {
        listener?.onAdClosed(ad)
    }

    override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
        listener?.onAdFailedToShow(ad, POBError(gamError.code, gamError.message))
    }

    override fun onAdImpression() {
        listener?.onAdImpression(ad)
    }

    override fun onAdShowedFullScreenContent() {
        // GAM's "showed" event maps to onAdOpened, and its dismissal maps to onAdClosed.
        listener?.onAdOpened(ad)
    }
}
