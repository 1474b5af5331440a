/*
 * Builds a ready-made AdListener that logs every ad lifecycle event under the "OPAdLog" tag. Only
 * a successful load does more: it notifies AdCallbackHelper and then passes true to the optional
 * user callback. A failed load passes false. Display, display-failure, close, click, reward and
 * revenue events are only logged, so the user callback reports loading results and nothing else.
 * Each create call returns a new object that holds its own callback.
 */
package com.game.opsdk.ad.core

import com.game.opsdk.ad.model.AdEvent
import com.game.opsdk.ad.util.AdCallbackHelper
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 默认 AdListener 工厂
 *
 * 提供一个开箱即用的 AdListener 实现：记录广告生命周期日志，
 * 并在加载成功时通过 [AdCallbackHelper] 通知。
 *
 * ## 使用方式
 *
 * ```
 * // 方式1：直接使用默认实现
 * val listener = AdListenerFactory.create()
 *
 * // 方式2：附加加载结果回调
 * val listener = AdListenerFactory.create { success ->
 *     if (success) showLoadingIndicator() else hideLoadingIndicator()
 * }
 * ```
 */
object AdListenerFactory {

    /**
     * 创建默认的 AdListener 实例
     *
     * @param userListener  可选的用户加载回调（加载成功/失败时触发）
     */
    fun create(
        userListener: ((success: Boolean) -> Unit)? = null,
    ): AdListener {
        // Overrides all eight AdListener methods, so none of the interface's empty default bodies
        // runs for this listener.
        return object : AdListener {

            override fun onAdLoaded(adType: AdType, adUnitId: String, networkName: String?) {
                OpLogUtil.d(
                    "OPAdLog",
                    "广告加载成功: $adType, unitId: $adUnitId, network: $networkName",
                )
                // AdCallbackHelper is told before the user callback runs, and it gets no network
                // name.
                AdCallbackHelper.onAdLoaded(adType, adUnitId)
                // When no callback was given, the safe call skips this step.
                userListener?.invoke(true)
            }

            override fun onAdLoadFailed(adType: AdType, adUnitId: String, error: AdError) {

                // Only the error message is logged; the error code and cause are left out.
                OpLogUtil.e(
                    "OPAdLog",
                    "广告加载失败: $adType, unitId: $adUnitId, 错误: ${error.message}",
                )
                // Unlike a successful load, a failure does not go through AdCallbackHelper.
                userListener?.invoke(false)
            }

            override fun onAdDisplayed(adType: AdType, adUnitId: String, networkName: String?) {
                OpLogUtil.d(
                    "OPAdLog",
                    "广告已展示: $adType, unitId: $adUnitId, network: $networkName",
                )
            }

            override fun onAdDisplayFailed(adType: AdType, adUnitId: String, error: AdError) {
                OpLogUtil.e(
                    "OPAdLog",
                    "广告展示失败: $adType, unitId: $adUnitId, 错误: ${error.message}",
                )
            }

            override fun onAdClosed(adType: AdType, adUnitId: String, networkName: String?) {
                OpLogUtil.d(
                    "OPAdLog",
                    "广告已关闭: $adType, unitId: $adUnitId, network: $networkName",
                )
            }

            override fun onAdClicked(adType: AdType, adUnitId: String, networkName: String?) {
                OpLogUtil.d(
                    "OPAdLog",
                    "广告已点击: $adType, unitId: $adUnitId, network: $networkName",
                )
            }

            override fun onUserRewarded(adUnitId: String, reward: AdReward) {
                OpLogUtil.d(
                    "OPAdLog",
                    "用户获得奖励: $adUnitId, 奖励: ${reward.amount} ${reward.label}",
                )
            }

            override fun onAdRevenue(adType: AdType, adUnitId: String, adEvent: AdEvent) {
                OpLogUtil.d(
                    "OPAdLog",
                    "广告收益: $adType, unitId: $adUnitId, 价值: ${adEvent.adValue}, 货币: ${adEvent.adCurrency}",
                )
            }
        }
    }
}
