/*
 * Turns the plain load callbacks of one ad unit into stage results and hands them to
 * AdLoadCoordinator.handleStageCompleted together with both result flows. A shared counter numbers
 * every callback, success or failure alike. With waterfall enabled only callback number 1 counts
 * as WATERFALL; every other callback, or all of them when waterfall is disabled, counts as
 * MEDIATION.
 */
package com.game.opsdk.ad.loader.coordinator

import com.game.opsdk.ad.core.AdError
import com.game.opsdk.ad.core.AdListener
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.utils.log.OpLogUtil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableStateFlow

internal class UnifiedLoadWrappedListener(
    private val callbackOrder: Ref.IntRef,
    private val isWaterfallEnabled: Boolean,
    private val adUnitId: String,
    private val waterfallResult: MutableStateFlow<StageResult?>,
    private val mediationResult: MutableStateFlow<StageResult?>
) : AdListener {

    override fun onAdLoaded(type: AdType, zoneId: String, networkName: String?) {
        // The counter is shared through the reference, so its value reflects callbacks from both
        // methods.
        callbackOrder.element++
        val callbackIndex = callbackOrder.element
        OpLogUtil.d("OPAdLog", "收到广告加载成功回调[$callbackIndex]: $zoneId, waterfallEnabled=$isWaterfallEnabled")

        val result = StageResult(zoneId, true)

        // Example: with waterfall enabled, a failure arrives first (index 1, WATERFALL), then a
        // success (index 2, MEDIATION).
        val stage = if (isWaterfallEnabled && callbackIndex == 1) {
            LoadStage.WATERFALL
        } else {
            LoadStage.MEDIATION
        }
        AdLoadCoordinator.handleStageCompleted(
            adUnitId = adUnitId,
            waterfallResult = waterfallResult,
            mediationResult = mediationResult,
            stage = stage,
            result = result
        )
    }

    override fun onAdLoadFailed(type: AdType, zoneId: String, error: AdError) {
        callbackOrder.element++
        val callbackIndex = callbackOrder.element
        OpLogUtil.d("OPAdLog", "收到广告加载失败回调[$callbackIndex]: $zoneId, waterfallEnabled=$isWaterfallEnabled, error=${error.message}")

        val result = StageResult(
            zoneId = zoneId,
            success = false,
            error = error
        )

        // Same stage rule as for successes, applied to the shared count.
        val stage = if (isWaterfallEnabled && callbackIndex == 1) {
            LoadStage.WATERFALL
        } else {
            LoadStage.MEDIATION
        }
        AdLoadCoordinator.handleStageCompleted(
            adUnitId = adUnitId,
            waterfallResult = waterfallResult,
            mediationResult = mediationResult,
            stage = stage,
            result = result
        )
    }

}
