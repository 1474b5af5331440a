/*
 * Loads and shows a MAX rewarded video and reports its events to a RewardVideoProxyListener, along
 * the same path of load, ready check and destroy as the interstitial. The MAX object comes from
 * getInstance for the zone and activity. A listener wrapped through mibeFenListener reports load,
 * show, click, reward and close, and a revenue listener reports paid events. The companion's
 * PLATFORM_MAX is the platform value every MAX ad class passes.
 */
package com.game.opsdk.ad.provider.max

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.game.opsdk.ad.base.BaseRewardAd
import com.game.opsdk.ad.config.AdErrorCode
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.proxy.RewardVideoProxyListener
import com.game.opsdk.utils.log.OpLogUtil
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * MAX 激励视频广告
 */
class MaxRewardAd : BaseRewardAd() {

    private var rewardedAd: MaxRewardedAd? = null
    private var proxyListener: RewardVideoProxyListener? = null
    private var maxAd: MaxAd? = null

    override fun loadRewardVideo(activity: Activity?, zoneId: String?, listener: RewardVideoProxyListener?) {
        if (activity == null || zoneId.isNullOrEmpty()) {
            notifyAdError(listener, AdErrorCode.AD_REQUEST_INVALID_PARAMS.toInt(), "activity 或 zoneId 为空")
            return
        }
        resetState()
        this.zoneId = zoneId
        this.proxyListener = listener
        setActivityRef(activity)
        listener?.setAdZoneId(zoneId)

        // Obtained through MAX's getInstance keyed by zone id and activity, not through a
        // constructor as the interstitial is.
        val ad = MaxRewardedAd.getInstance(zoneId, activity)
        ad.setListener(mibeFenListener(ad, AdFormat.REWARDED, object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                maxAd = ad
                ecpmValue = ad.revenue
                // The callbacks below report to the listener parameter, not the proxyListener
                // field, so they do not depend on the field.
                notifyPlatformAdSuccess(listener, ad, PLATFORM_MAX)
                notifyAdLoad(listener)
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                notifyPlatformAdError(listener, null, PLATFORM_MAX, 1, error.code, error.message, "-1")
                notifyAdError(listener, error.code, error.message)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                notifyAdShow(listener, "-1")
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                notifyPlatformAdError(listener, ad, PLATFORM_MAX, 2, error.code, error.message, "-1")
            }

            override fun onAdClicked(ad: MaxAd) {
                // Clicks are reported as video clicks, not the generic ad click the other formats
                // send.
                notifyVideoClick(listener)
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                // The amount is stored before the reward is verified to the listener with true.
                rewardAmount = reward.amount
                notifyRewardVerify(listener, ad, true)
            }

            override fun onAdHidden(ad: MaxAd) {
                notifyAdClose(listener)
            }
        }))
        ad.setRevenueListener(MaxRevenueListener.create(AdType.REWARDED, placementId) { paidAd ->
            notifyAdRevenue(listener, paidAd)
        })
        rewardedAd = ad
        notifyPlatformAdStart(listener, null, PLATFORM_MAX)
        ad.loadAd()
    }

    override fun show(activity: Activity?) {
        show(activity, zoneId)
    }

    override fun show(activity: Activity?, zoneId: String?) {
        val ad = rewardedAd
        // Shown only when a loaded object reports ready. Otherwise a platform error with the
        // not-ready code and 2 goes to the stored proxyListener and nothing is shown.
        if (activity == null || ad == null || !ad.isReady) {
            OpLogUtil.e("OPAdShow", "激励视频未准备好: $zoneId")
            notifyPlatformAdError(proxyListener, maxAd, PLATFORM_MAX, 2, AdErrorCode.AD_SHOW_NOT_READY.toInt(), "ad not ready", "-1")
            return
        }
        ad.showAd(activity)
    }

    override fun destroy() {
        // Nulling maxAd means a later show reports not-ready without an ad.
        rewardedAd?.destroy()
        rewardedAd = null
        proxyListener = null
        maxAd = null
        super.destroy()
    }

    companion object {
        /** MAX 平台类型 */
        const val PLATFORM_MAX = 2
    }
}
