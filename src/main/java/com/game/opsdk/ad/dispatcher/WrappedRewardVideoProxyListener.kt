/*
 * Reward-video wrapper built on WrappedProxyListener, where load and error report once to
 * onResult. The caching, status, show, click, reward, completion, close, platform, ready, revenue
 * and intercept callbacks below are handed straight to the original listener.
 */
package com.game.opsdk.ad.dispatcher

import com.game.opsdk.ad.proxy.RewardVideoProxyListener

class WrappedRewardVideoProxyListener(
    original: RewardVideoProxyListener,
    onResult: (Boolean) -> Unit
) : WrappedProxyListener<RewardVideoProxyListener>(original, onResult) {

    /**
     * None of these methods is an override, so a caller must hold this type to reach them; a
     * BaseProxyListener reference won't dispatch here.
     */
    fun onVideoCached() {
        original.onVideoCached()
    }

    fun onAdStatus(code: Int, data: Any?) {
        original.onAdStatus(code, data)
    }

    fun onAdShow(state: String) {
        original.onAdShow(state)
    }

    fun onAdVideoClick() {
        original.onAdVideoClick()
    }

    /**
     * The verify flag is passed through as given; this class keeps no reward state of its own.
     */
    fun onRewardVerify(dataBean: Any?, verify: Boolean) {
        original.onRewardVerify(dataBean, verify)
    }

    fun onVideoComplete() {
        original.onVideoComplete()
    }

    fun onAdClose() {
        original.onAdClose()
    }

    fun onPlatformAdStart(dataBean: Any?, platformType: Int) {
        original.onPlatformAdStart(dataBean, platformType)
    }

    /**
     * When called without an argument, the original receives true.
     */
    fun onAdReady(isReady: Boolean = true) {
        original.onAdReady(isReady)
    }

    fun onAdRevenue(dataBean: Any?) {
        original.onAdRevenue(dataBean)
    }

    fun onAdIntercept(data: Any?, state: String) {
        original.onAdIntercept(data, state)
    }

    fun onPlatformAdSuccess(dataBean: Any?, platformType: Int) {
        original.onPlatformAdSuccess(dataBean, platformType)
    }

    fun onPlatformAdError(
        dataBean: Any?,
        platformType: Int,
        errorType: Int,
        errorCode: Int,
        errorMsg: String,
        state: String
    ) {
        original.onPlatformAdError(dataBean, platformType, errorType, errorCode, errorMsg, state)
    }
}
