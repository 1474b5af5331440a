/*
 * Runs one ad load for a position id: it checks the id, network and config manager, fetches config
 * data through the manager's callback, checks that data, and then starts a cached UnifiedAdLoader
 * with a proxy listener. The proxy sorts loader callbacks into a waterfall stage and a mediation
 * stage and writes each one into its own StateFlow. A coroutine on the main dispatcher waits on
 * those flows and reports one final result. An AtomicBoolean is shared by every reporting path so
 * the caller hears back at most once. After a non-banner load starts, an auto-reload task is
 * scheduled from the config's reqAutoT interval.
 */
package com.game.opsdk.ad.loader.coordinator

import android.content.Context
import com.game.opsdk.ad.cache.AdCacheManager
import com.game.opsdk.ad.core.AdError
import com.game.opsdk.ad.core.AdListener
import com.game.opsdk.ad.core.AdLoadValidator
import com.game.opsdk.ad.core.AdRequest
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.dispatcher.AdAutoRequestScheduler
import com.game.opsdk.ad.loader.UnifiedAdLoader
import com.game.opsdk.ad.manager.AdConfigManager
import com.game.opsdk.ad.manager.AdLifecycleManager
import com.game.opsdk.ad.manager.AdManager
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.waterfall.EcpmCache
import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.utils.log.OpLogUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 广告加载协调器
 *
 * 负责协调广告加载的整体流程，包括：
 * 1. 配置数据获取和管理
 * 2. 数据验证和状态检查
 * 3. 统一加载器调用
 */
class AdLoadCoordinator(
    private val configManager: AdConfigManager?,
    private val unifiedLoaderCache: MutableMap<String, UnifiedAdLoader>,
    private val context: Context?,
) {

    // 协程作用域，用于数据流管理
    private val flowScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * 使用配置数据加载广告
     */
    fun loadAdWithConfig(
        request: AdRequest,
        callback: ((Boolean) -> Unit)?,
    ) {
        // The ad unit id is the key for the loading flag, the loader cache and the log lines.
        val positionId = request.adUnitId

        // 使用原子变量确保回调只被调用一次
        val callbackExecuted = java.util.concurrent.atomic.AtomicBoolean(false)

        // The loading flag is raised before any check, so each early return below must clear it
        // before it reports failure.
        AdManager.setLoading(positionId, true)

        // 验证广告位ID
        if (!AdLoadValidator.isValidPositionId(positionId)) {
            AdManager.setLoading(positionId, false)
            OpLogUtil.e("OPAdLog", "无效的广告位 ID: $positionId")
            // On failure, invokeCallbackOnce calls the request listener with code -1 and this
            // message, then calls callback(false).
            invokeCallbackOnce(callbackExecuted, request, callback, false, "无效的广告位 ID")
            return
        }

        // 验证网络状态
        if (!AdLoadValidator.isNetworkAvailable(context)) {
            AdManager.setLoading(positionId, false)
            OpLogUtil.e("OPAdLog", "网络不可用: $positionId")
            invokeCallbackOnce(callbackExecuted, request, callback, false, "网络不可用")
            return
        }

        // 检查配置管理器
        if (configManager == null) {
            AdManager.setLoading(positionId, false)
            OpLogUtil.e("OPAdLog", "配置管理器不可用且无缓存数据: $positionId")
            invokeCallbackOnce(callbackExecuted, request, callback, false, "配置数据不可用")
            return
        }

        OpLogUtil.d("OPAdLog", "正在获取配置数据: $positionId ...")

        // 使用 getConfigAndUpdate 方法获取配置
        configManager.getConfigAndUpdate(
            positionId,
            request.adType.value
        ) { adData ->
            if (adData != null) {
                OpLogUtil.d("OPAdLog", "已获取配置数据: $positionId")
                continueLoadWithAdData(adData, request, callback, callbackExecuted)
            } else {
                AdManager.setLoading(positionId, false)
                OpLogUtil.e("OPAdLog", "获取配置数据失败: $positionId，已检查缓存和网络")
                invokeCallbackOnce(callbackExecuted, request, callback, false, "获取配置数据失败")
            }
        }
    }

    /**
     * 使用已获取的配置数据继续广告加载流程
     */
    private fun continueLoadWithAdData(
        adData: OPAdData,
        request: AdRequest,
        callback: ((Boolean) -> Unit)?,
        callbackExecuted: java.util.concurrent.atomic.AtomicBoolean,
    ) {
        val positionId = request.adUnitId
        // The request's position and adShowId are written onto the fetched adData object itself,
        // before validation, so the loader sees values for this request.
        adData.position = request.position
        adData.adShowId = request.adShowId
        OpLogUtil.d("OPAdLog", "获取的配置数据:position= ${adData.position}  , adShowId=${adData.adShowId}")
        // The global test group is set even when the status check below then rejects the data. It
        // becomes an empty string when the experiment chain is null.
        BaseGlobalParam.adTestGroup = adData.abExperimentProcessing?.abExperimentGroupProcessingId?:""
        // 验证配置数据状态
        if (!AdLoadValidator.isValidAdData(adData)) {
            AdManager.setLoading(positionId, false)
            OpLogUtil.e("OPAdLog", "广告数据状态无效: $positionId, status=${adData.status}")
            invokeCallbackOnce(callbackExecuted, request, callback, false, "广告数据状态无效")
            return
        }

        // 统一使用 UnifiedAdLoader 进行广告加载
        OpLogUtil.d("OPAdLog", "使用统一加载器: $positionId")
        loadWithUnifiedLoader(adData, request, callback, callbackExecuted)
    }

    /**
     * 确保回调只被调用一次的安全调用方法
     */
    private fun invokeCallbackOnce(
        callbackExecuted: java.util.concurrent.atomic.AtomicBoolean,
        request: AdRequest,
        callback: ((Boolean) -> Unit)?,
        success: Boolean,
        errorMessage: String,
    ) {
        // compareAndSet only lets the first caller through, so a second failure on the same
        // request does nothing. A success here calls only the callback, not the listener.
        if (callbackExecuted.compareAndSet(false, true)) {
            if (success) {
                callback?.invoke(true)
            } else {
                request.listener?.onAdLoadFailed(
                    request.adType,
                    request.adUnitId,
                    com.game.opsdk.ad.core.AdError(-1, errorMessage)
                )
                callback?.invoke(false)
            }
        }
    }

    /**
     * 使用统一加载器进行广告加载
     */
    private fun loadWithUnifiedLoader(
        adData: OPAdData,
        request: AdRequest,
        callback: ((Boolean) -> Unit)?,
        callbackExecuted: AtomicBoolean,
    ) {
        val positionId = request.adUnitId
        val userListener = request.listener

        // 检查是否需要启用 waterfall 分层加载
        // maxUsrLevelCtrl 为 1 且缓存的 eCPM 大于 0 时启用 waterfall
        val priceByZoneId = EcpmCache.getOrDefault(
            adData.adUnitId,
            0.0
        )
        // Example: maxUsrLevelCtrl 1 with a cached price of 0.35 enables waterfall.
        // maxUsrLevelCtrl 1 with no cache entry gives 0.0, so it stays off, and maxUsrLevelCtrl 0
        // is always off.
        val enableWaterfall = adData.adUnitConfigs.maxUsrLevelCtrl == 1 && priceByZoneId > 0
        // ==================== 响应式数据流实现 ====================
        // 使用 StateFlow 存储阶段结果
        val waterfallResultFlow = MutableStateFlow<StageResult?>(null)
        // Null means the stage has not reported yet. StateFlow keeps the latest value, so a result
        // set before the coroutine starts collecting is not lost.
        val mediationResultFlow = MutableStateFlow<StageResult?>(null)

        /**
         * --- 统一的阶段结果处理函数 ---
         * 集中处理两阶段的结果
         */
        fun handleStageCompleted(
            stage: LoadStage,
            result: StageResult,
        ) {
            OpLogUtil.d("OPAdLog", "阶段完成: stage=$stage, zoneId=${result.zoneId}, success=${result.success}, adUnitId=$positionId")

            when (stage) {
                LoadStage.WATERFALL -> {
                    // A later waterfall report would overwrite the earlier one before the combine
                    // reads it.
                    waterfallResultFlow.value = result
                    OpLogUtil.d("OPAdLog", "Waterfall 阶段完成: ${result.zoneId}，等待 Mediation 阶段")
                }
                LoadStage.MEDIATION -> {
                    mediationResultFlow.value = result
                    OpLogUtil.d("OPAdLog", "Mediation 阶段完成: ${result.zoneId}，准备打开桶")
                }
            }
        }

        // 启动协程组合数据流并回报结果
        flowScope.launch {
            // With waterfall on, the combine emits null until both stages have reported, and first
            // skips those nulls.
            val finalResult = if (enableWaterfall) {
                // 两阶段都完成后选择最终结果（优先 waterfall）
                combine(waterfallResultFlow, mediationResultFlow) { waterfallResult, mediationResult ->
                    when {
                        // Example: waterfall success and mediation failure picks waterfall. Both
                        // failing picks mediation, so its error is the one reported.
                        waterfallResult == null || mediationResult == null -> null
                        waterfallResult.success -> waterfallResult
                        mediationResult.success -> mediationResult
                        else -> mediationResult
                    }
                }.first { it != null }
            } else {
                // With waterfall off, only the mediation flow is awaited, and the waterfall flow
                // stays null.
                mediationResultFlow.first { it != null }
            } ?: return@launch

            // The loading flag is cleared before listeners run, so a listener that starts a new
            // load sees it as not loading.
            AdManager.setLoading(positionId, false)
            if (callbackExecuted.compareAndSet(false, true)) {
                if (finalResult.success) {
                    // A success here goes to both the user's listener and the callback, unlike the
                    // success branch of invokeCallbackOnce.
                    userListener?.onAdLoaded(request.adType, positionId)
                    callback?.invoke(true)
                } else {
                    userListener?.onAdLoadFailed(
                        request.adType,
                        positionId,
                        finalResult.error ?: AdError(-1, "启动加载失败")
                    )
                    callback?.invoke(false)
                }
            }
        }

        // 已收到的阶段回调次数，开启 waterfall 时第一次回调属于 waterfall 阶段
        var stageCallbackCount = 0

        // 创建代理监听器，统一处理不同阶段的加载结果
        val proxyListener = object : AdListener {
            private fun nextStage(): LoadStage {
                // Example: with waterfall on, the first callback is WATERFALL and the second and
                // later are MEDIATION. With waterfall off, every callback is MEDIATION.
                stageCallbackCount++
                return if (enableWaterfall && stageCallbackCount == 1) LoadStage.WATERFALL else LoadStage.MEDIATION
            }

            override fun onAdLoaded(adType: AdType, adUnitId: String, networkName: String?) {
                // networkName is not used. The stage result takes its zone id from the adUnitId
                // argument.
                handleStageCompleted(nextStage(), StageResult(adUnitId, true, null))
            }

            override fun onAdLoadFailed(
                adType: AdType,
                adUnitId: String,
                error: AdError,
            ) {
                handleStageCompleted(nextStage(), StageResult(adUnitId, false, error))
            }
        }

        // 创建统一请求并启动加载
        val originalRequest = request
        // Only the listener is replaced, so the loader reports to the proxy. The user's listener,
        // saved above, is called only by the coroutine.
        val unifiedRequest = originalRequest.copy(listener = proxyListener)
        // The loader is built once per position id with the adData present then, and later loads
        // for that id reuse it, not this call's adData.
        val loader = unifiedLoaderCache.getOrPut(positionId) {
            UnifiedAdLoader(adData)
        }

        val started = loader.loadAd(unifiedRequest)
        // If the loader did not start, stages that have not reported get failure results so the
        // coroutine can still finish and report.
        if (!started) {
            OpLogUtil.e(
                "OPAdLog",
                "统一加载器启动加载失败: $positionId, waterfallEnabled=$enableWaterfall"
            )
            if (!enableWaterfall) {
                if (mediationResultFlow.value == null) {
                    // 通过统一的结果处理函数触发 mediation 阶段失败
                    handleStageCompleted(
                        LoadStage.MEDIATION,
                        StageResult(positionId, false, AdError(-1, "启动加载失败"))
                    )
                }
            } else {
                // waterfall 与 mediation 任一阶段通过统一结果处理触发失败
                if (waterfallResultFlow.value == null) {
                    // Both stages are filled when waterfall is on, because the combine waits for
                    // both flows to be non-null.
                    handleStageCompleted(
                        LoadStage.WATERFALL,
                        StageResult(positionId, false, AdError(-1, "启动加载失败"))
                    )
                }
                if (mediationResultFlow.value == null) {
                    handleStageCompleted(
                        LoadStage.MEDIATION,
                        StageResult(positionId, false, AdError(-1, "启动加载失败"))
                    )
                }
            }
        }

        // Banner广告不开启自动请求
        if (request.adType == AdType.BANNER) {
            // Banner loads return here without scheduling an auto reload.
            OpLogUtil.d("OPAdLog", "Banner广告不开启自动请求: $positionId")
            return
        }

        // Auto reload is scheduled even when the loader failed to start.
        proNextLoadAd(
            request.adType,
            adData,
            adData.adUnitConfigs.reqAutoT,
            positionId
        )
    }


    /**
     * 自动请求下一次广告加载
     * 根据配置的 reqAutoT 时间间隔自动加载广告，并检查当前广告是否正在展示
     *
     * @param adType 广告类型
     * @param adData 广告配置数据
     * @param reqAutoT 请求间隔时间（秒）
     * @param adUnitId 广告位标识（可选，仅用于日志）
     */
    fun proNextLoadAd(
        adType: AdType,
        adData: OPAdData,
        reqAutoT: Int,
        adUnitId: String? = null,
    ) {
        // 如果 reqAutoT 小于等于0，取消自动请求
        if (adData.adUnitConfigs.reqAutoT <= 0) {
            // The guard reads reqAutoT from adData's config, while the scheduled interval uses the
            // reqAutoT parameter. The one call in this class passes the same value.
            OpLogUtil.d("OPAdLog", "自动请求时间间隔小于等于0，取消自动请求: adUnitId=${adData.adUnitId}, reqAutoT=${adData.adUnitConfigs.reqAutoT}")
            return
        }

        // 先取消旧的自动加载任务
        AdAutoRequestScheduler.cancelAutoRequest(adData.adUnitId, adType)

        // 启动新的自动加载任务
        OpLogUtil.d("OPAdLog", "启动自动加载的任务请求: adUnitId=$adUnitId, reqAutoT=${reqAutoT}秒")
        AdAutoRequestScheduler.scheduleAutoRequest(adData, adType, reqAutoT) { data, type ->
            // 检查当前广告是否正在展示，如果正在展示则跳过
            if (AdCacheManager.isAdShowing(data.adUnitId, type)) {
                OpLogUtil.d("OPAdLog", "广告正在展示中，跳过自动请求: adUnitId=${data.adUnitId}, adType=$type")
                return@scheduleAutoRequest
            }

            OpLogUtil.d("OPAdLog", "自动请求广告: adUnitId=${data.adUnitId}, adType=$type")

            // 获取当前 Activity 并重新加载广告
            val activity = AdLifecycleManager.getCurrentActivity()
            if (activity != null) {
                // The reload needs a live Activity from the lifecycle manager, and with none the
                // run is only logged as a warning.
                AdManager.reloadAd(type, activity, data.adUnitId)
            } else {
                OpLogUtil.w("OPAdLog", "当前无可用 Activity，跳过自动请求: ${data.adUnitId}")
            }
        }
    }

    /**
     * The helper routes a stage result into the flows passed to it, the same way the local
     * function above does, but with the flows and id given as arguments.
     */
    companion object {
        /**
         * 把阶段结果写入对应的数据流
         */
        internal fun handleStageCompleted(
            adUnitId: String,
            waterfallResult: MutableStateFlow<StageResult?>,
            mediationResult: MutableStateFlow<StageResult?>,
            stage: LoadStage,
            result: StageResult,
        ) {
            OpLogUtil.d("OPAdLog", "阶段完成: stage=$stage, zoneId=${result.zoneId}, success=${result.success}, adUnitId=$adUnitId")
            when (stage) {
                LoadStage.WATERFALL -> waterfallResult.value = result
                LoadStage.MEDIATION -> mediationResult.value = result
            }
        }
    }
}
