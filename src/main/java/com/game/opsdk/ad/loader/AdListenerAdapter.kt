/*
 * Forwards lifecycle events for one fixed ad type and unit ID to an optional AdListener, always
 * with a null extra argument. Display, close, display-failure and click events also go to
 * AdCallbackHelper. A null listener skips only the listener call, never the AdCallbackHelper call.
 */
package com.game.opsdk.ad.loader

import com.game.opsdk.ad.core.AdError
import com.game.opsdk.ad.core.AdListener
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.util.AdCallbackHelper
import com.game.opsdk.utils.log.OpLogUtil

/**
 * AdListener 适配器基类
 * 封装公共的错误处理和日志记录逻辑
 */
abstract class AdListenerAdapter(
    protected val adType: AdType,
    protected val adUnitId: String,
    protected val listener: AdListener?
) {
    fun onAdLoad() {
        listener?.onAdLoaded(adType, adUnitId, null)
    }

    fun onAdShow() {
        OpLogUtil.d("OPAdLog", "onAdShow - > listener ${listener}")
        listener?.onAdDisplayed(adType, adUnitId, null)
        AdCallbackHelper.onAdDisplayed(adType, adUnitId)
    }

    fun onAdClose() {
        listener?.onAdClosed(adType, adUnitId, null)
        AdCallbackHelper.onAdClosed(adType, adUnitId)
    }

    /**
     * Unlike display failures, a load error reaches only the listener and is never reported to
     * AdCallbackHelper.
     */
    fun onAdError(errorCode: Int, errorMsg: String) {
        listener?.onAdLoadFailed(
            adType,
            adUnitId,
            AdError(errorCode, errorMsg)
        )
    }

    /**
     * 广告展示失败
     */
    fun onAdDisplayFailed(errorCode: Int, errorMsg: String) {
        // 通知错误
        listener?.onAdDisplayFailed(
            adType,
            adUnitId,
            AdError(errorCode, errorMsg)
        )

        // 通知展示失败
        AdCallbackHelper.onAdDisplayFailed(
            adType,
            adUnitId,
            AdError(errorCode, errorMsg)
        )
    }

    /**
     * 广告点击
     */
    fun onAdClick() {
        listener?.onAdClicked(adType, adUnitId, null)
        AdCallbackHelper.onAdClicked(adType, adUnitId)
    }
}
