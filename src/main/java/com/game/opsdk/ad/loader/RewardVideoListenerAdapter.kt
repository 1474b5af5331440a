/*
 * Rewarded-video adapter that adds reward handling to the base callbacks; status, caching and
 * completion events are accepted and ignored.
 */
package com.game.opsdk.ad.loader

import com.game.opsdk.ad.core.AdListener
import com.game.opsdk.ad.core.AdReward
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.util.AdCallbackHelper

/**
 * 激励视频监听器适配器
 * 供 RewardVideoProxyListener 使用，直接通知用户的 AdListener
 */
class RewardVideoListenerAdapter(
    adType: AdType,
    adUnitId: String,
    listener: AdListener?
) : AdListenerAdapter(adType, adUnitId, listener) {

    /**
     * Unlike the base onAdClick, this video click reaches only the listener and not
     * AdCallbackHelper.
     */
    fun onAdVideoClick() {
        listener?.onAdClicked(adType, adUnitId, null)
    }

    fun onAdStatus(code: Int, data: Any?) {
    }

    fun onVideoCached() {
    }

    fun onVideoComplete() {
    }

    fun onRewardVerify(rewardVerify: Boolean) {
        if (rewardVerify) {
            // A verified reward gives the listener a fixed AdReward with amount 1.
            listener?.onUserRewarded(adUnitId, AdReward(1, ""))
        }

        // AdCallbackHelper hears of the reward whether or not it was verified, always under
        // REWARDED rather than adType.
        AdCallbackHelper.onAdReceivedReward(AdType.REWARDED, adUnitId)
    }
}
