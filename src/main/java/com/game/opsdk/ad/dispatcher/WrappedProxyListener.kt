/*
 * Base decorator that reuses the original's ad type, placement ID and business listener. It
 * reports the first load outcome to onResult and forwards load, error and countdown callbacks to
 * the original.
 */
package com.game.opsdk.ad.dispatcher

import com.game.opsdk.ad.proxy.BaseProxyListener

/**
 * 包装代理监听器，只上报一次加载结果，并将回调转发给原始监听器
 */
abstract class WrappedProxyListener<T : BaseProxyListener>(
    internal val original: T,
    protected val onResult: (Boolean) -> Unit
) : BaseProxyListener(original.publicAdType, original.publicPlacementId, original.publicBusinessListener) {


    /**
     * Load and error share this flag, so whichever arrives first decides the reported value. Later
     * callbacks are only forwarded.
     */
    private var hasReported = false

    override fun onAdLoad() {
        if (!hasReported) {
            hasReported = true
            onResult(true)
        }
        // 直接调用原始监听器的广告加载回调
        original.onAdLoad()
    }

    override fun onAdError(errorCode: Int, errorMsg: String) {
        if (!hasReported) {
            hasReported = true
            onResult(false)
        }
        // 直接调用原始监听器的广告错误回调
        original.onAdError(errorCode, errorMsg)
    }

    override fun onCountDownOver() {
        // 直接调用原始监听器的广告倒计时结束回调
        original.invokeOnCountDownOver()
    }

}
