/*
 * Suspends until the stage result flows decide an outcome, then reports it once through the
 * listener and the boolean callback. With waterfall enabled both flows are combined; otherwise
 * only the mediation flow is awaited. The shared callbackExecuted flag gates reporting, so
 * whichever caller flips it first is the only one to notify. Exceptions thrown while waiting
 * become a failure report under the same gate.
 */
package com.game.opsdk.ad.loader.coordinator

import com.game.opsdk.ad.core.AdError
import com.game.opsdk.ad.core.AdListener
import com.game.opsdk.ad.core.AdRequest
import com.game.opsdk.ad.manager.AdManager
import com.game.opsdk.utils.log.OpLogUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first

internal suspend fun runUnifiedLoad(
    isWaterfallEnabled: Boolean,
    adUnitId: String,
    waterfallResult: MutableStateFlow<StageResult?>,
    mediationResult: MutableStateFlow<StageResult?>,
    callbackExecuted: AtomicBoolean,
    originalListener: AdListener?,
    request: AdRequest,
    callback: ((Boolean) -> Unit)?
) {
    try {
        val finalResult = if (isWaterfallEnabled) {
            OpLogUtil.d("OPAdLog", "等待 Waterfall 和 Mediation 两个阶段完成: $adUnitId")
            // A waterfall success wins, then a mediation success; if both stages have failed the
            // mediation failure is taken, and null keeps waiting. Example: waterfall fails while
            // mediation is still null, giving null; mediation then succeeds, giving the mediation
            // result.
            combine(
                waterfallResult,
                mediationResult
            ) { waterfall, mediation ->
                // 任一阶段成功即取其结果，否则等两个阶段都有结果
                if (waterfall != null && waterfall.success) {
                    waterfall
                } else if (mediation != null && mediation.success) {
                    mediation
                } else if (waterfall != null && mediation != null) {
                    mediation
                } else {
                    null
                }
            }.first { it != null }
        } else {
            OpLogUtil.d("OPAdLog", "只等待 Mediation 阶段完成: $adUnitId")
            mediationResult
                .first { it != null }
        }

        // Only the first caller to flip the flag clears the loading state and notifies; later
        // calls do nothing.
        if (callbackExecuted.compareAndSet(false, true)) {
            AdManager.setLoading(adUnitId, false)

            OpLogUtil.d("OPAdLog", "桶已打开，整个流程完成: $adUnitId, waterfallEnabled=$isWaterfallEnabled, success=${finalResult?.success}")

            if (finalResult != null && finalResult.success) {
                OpLogUtil.d("OPAdLog", "统一加载器广告加载成功（整个流程完成）: ${finalResult.zoneId}")
                originalListener?.onAdLoaded(request.adType, finalResult.zoneId, null)
                callback?.invoke(true)
            } else {
                // Used when the chosen failing result carries no error.
                val finalError = finalResult?.error ?: AdError(-1, "所有广告位加载失败")

                OpLogUtil.e("OPAdLog", "统一加载器广告加载失败（整个流程完成）: $adUnitId, 错误: ${finalError.message}")

                originalListener?.onAdLoadFailed(request.adType, adUnitId, finalError)
                callback?.invoke(false)
            }
        }
    } catch (e: Exception) {
        OpLogUtil.e("OPAdLog", "Flow 处理异常: $adUnitId", e)
        // The loading state is cleared here whether or not the flag was already set.
        AdManager.setLoading(adUnitId, false)
        if (callbackExecuted.compareAndSet(false, true)) {
            originalListener?.onAdLoadFailed(request.adType, adUnitId, AdError(-1, "加载流程异常: ${e.message}"))
            callback?.invoke(false)
        }
    }
}
