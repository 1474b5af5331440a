/*
 * Interstitial wrapper whose show, click, close, status, platform, ready, revenue and intercept
 * callbacks go straight to the original listener. Load and error go through WrappedProxyListener,
 * so the load outcome reaches onResult once.
 */
package com.game.opsdk.ad.dispatcher

import com.game.opsdk.ad.proxy.InterstitialProxyListener

class WrappedInterstitialProxyListener(
    original: InterstitialProxyListener,
    onResult: (Boolean) -> Unit
) : WrappedProxyListener<InterstitialProxyListener>(original, onResult) {

    /**
     * These forwarders carry no override modifier, so they are reachable only through a reference
     * typed as this class, not through a BaseProxyListener reference.
     */
    fun onAdShow(state: String) {
        original.onAdShow(state)
    }

    fun onAdClicked() {
        original.onAdClicked()
    }

    fun onAdClosed() {
        original.onAdClosed()
    }

    fun onAdStatus(code: Int, data: Any?) {
        original.onAdStatus(code, data)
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

    fun onPlatformAdSuccess(dataBean: Any?, platformType: Int) {
        original.onPlatformAdSuccess(dataBean, platformType)
    }

    fun onAdIntercept(data: Any?, state: String) {
        original.onAdIntercept(data, state)
    }

    /**
     * All six error arguments pass through unchanged.
     */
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
