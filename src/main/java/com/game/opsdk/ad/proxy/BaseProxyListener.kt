/*
 * Keeps per-placement ad state for a proxy listener and turns ad lifecycle events into report
 * calls. Subclasses call reportEvent with an AdEventType. It lazily builds an AdEventContext, from
 * the OPAdData given to setAdData when present and otherwise from placementId and adZoneId. It
 * then merges revenue and network details read from currentDataBean when that is a MaxAd,
 * refreshes the show id and position, and hands the context to AdEventReporter. Timestamps taken
 * on REQUEST and IMPRESS feed the durations sent with fill, fill-error and close reports. A
 * CountDownTimer started by subclasses sets isTimeout and calls onCountDownOver after
 * timeoutPeriod, and reset clears flags, timer, context and timestamps so the instance can be
 * reused.
 */
package com.game.opsdk.ad.proxy

import android.os.CountDownTimer
import com.applovin.mediation.MaxAd
import com.game.opsdk.ad.mibefen.OPAppHbrInitializer
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.manager.AdShowCountManager
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.report.AdEventContext
import com.game.opsdk.ad.report.AdEventReporter
import com.game.opsdk.ad.report.AdEventType
import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.utils.log.OpLogUtil
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 基础代理监听器
 *
 * 负责广告事件上报、超时倒计时和广告状态管理。
 */
abstract class BaseProxyListener(
    protected val adType: AdType,
    protected val placementId: String,
    protected val businessListener: Any?
) {
    // 广告状态标志
    protected val adShown = AtomicBoolean(false)       // 广告已显示
    protected val adClosed = AtomicBoolean(false)      // 广告已关闭
    protected val adSkipped = AtomicBoolean(false)     // 广告已跳过
    protected val adExposure = AtomicBoolean(false)    // 广告已曝光
    protected val adError = AtomicBoolean(false)       // 广告错误
    /**
     * Within this class isTimeout is set to true only by the timer's onFinish, and the other flags
     * are only ever cleared, by reset, so subclasses own every transition to true.
     */
    protected val isTimeout = AtomicBoolean(false)     // 超时标志
    
    // 超时配置
    protected var timeoutPeriod: Long = 10000L         // 超时倒计时（毫秒，默认10秒）
    
    // 平台类型（默认 2）
    protected var platformType: Int = 2
    
    // 倒计时器
    private var countDownTimer: CountDownTimer? = null
    
    // 当前数据对象（为 MaxAd 时用于提取上报信息）
    protected var currentDataBean: Any? = null
    
    // 请求时间和显示时间（用于计算耗时）
    private var requestStartTime: Long = 0
    /**
     * Zero means no start has been recorded; the duration helpers then return null instead of
     * measuring from the epoch.
     */
    private var showStartTime: Long = 0

    // 事件上报上下文
    private var eventContext: AdEventContext? = null

    // 广告单元 ID（用于事件上报的 unit_id 字段）
    private var adZoneId: String = ""

    // 关联的广告数据
    // 包含所有业务参数：ad_exp_id, ad_group_id, ug_name, ug_id, position
    private var adData: OPAdData? = null
    
    /**
     * 获取广告类型
     */
    val publicAdType: AdType get() = adType
    
    /**
     * 获取广告位ID
     */
    val publicPlacementId: String get() = placementId
    
    /**
     * 获取业务监听器
     */
    val publicBusinessListener: Any? get() = businessListener
    
    /**
     * 开始倒计时
     */
    protected fun startCountDown() {
        // Cancelling first means at most one countdown runs per listener and a restart always
        // waits a full timeoutPeriod; it also clears isTimeout from any earlier expiry.
        cancelCountDown()
        
        // The one-second tick interval has no effect because onTick is empty; only onFinish
        // matters.
        countDownTimer = object : CountDownTimer(timeoutPeriod, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }
            
            override fun onFinish() {
                // The flag is set before the callback so onCountDownOver already sees isTimeout as
                // true.
                isTimeout.set(true)
                onCountDownOver()
            }
        }.start()
        
        OpLogUtil.d("BaseProxyListener", "Countdown started: ${timeoutPeriod}ms, positionId: $placementId")
    }
    
    /**
     * 取消倒计时
     */
    protected fun cancelCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
        // Clearing the flag here means stopping or restarting the countdown forgets that an
        // earlier one expired.
        isTimeout.set(false)
    }
    
    /**
     * 倒计时结束回调（子类实现）
     */
    protected abstract fun onCountDownOver()

    /**
     * 供外部触发倒计时结束回调
     */
    fun invokeOnCountDownOver() {
        // Calls the subclass hook directly without touching the timer or isTimeout, so it can run
        // while a countdown is still pending and the timer may still fire later.
        onCountDownOver()
    }

    /**
     * 设置事件上下文
     * 
     * @param context 事件上下文数据
     */
    fun setEventContext(context: AdEventContext) {
        // A context set here is replaced when setAdData is later called with non-null data,
        // keeping only its request id, show id and position.
        this.eventContext = context
    }

    /**
     * 获取或创建事件上下文（延迟初始化）
     */
    protected fun getOrCreateEventContext(): AdEventContext {
        // The order matters: a context built from adData is tried first, and the placementId-based
        // one is built only when that leaves nothing. Once built, the context is reused until
        // reset or a setter replaces it.
        if (eventContext == null) {
            // 尝试从 adData 初始化（如果已设置）
            if (adData != null) {
                initializeEventContext()
            }

            // 如果仍然为空，创建基础上下文
            if (eventContext == null) {
                val experimentParams = extractExperimentParams()
                val pf: String?
                val s: String?
                val ahc: String?
                if (OPAppHbrInitializer.isInit()) {
                    OpLogUtil.d("OPAdLog", "MibeFen is init ，上报需要传appharbr值")
                    // Reached only when adData is null or initializeEventContext left the context
                    // unset, so adData may be null here; with MibeFen initialised and no adData,
                    // the material switch is reported as "0".
                    pf = if (adData?.adUnitConfigs?.mibefenMaterialSwitch == 1) "1" else "0"
                    s = BaseGlobalParam.mibefenKey
                    ahc = BaseGlobalParam.mibefenVoiceSwitch

                } else {
                    pf = null
                    s = null
                    ahc = null
                }
                // 优先使用 adZoneId，如果为空则使用 placementId
                val effectiveAdUnitId = if (adZoneId.isNotEmpty()) adZoneId else placementId
                // In this path experimentParams comes from the no-adData branch of
                // extractExperimentParams when adData is null, so placementId is this listener's
                // own value and the experiment fields are null.
                eventContext = AdEventContext.create(
                    adType = adType,
                    adUnitId = effectiveAdUnitId,
                    secondaryNetwork = "max",
                    secondaryAdUnitId = "max",
                    placementId = experimentParams.placementId ?: "",
                    placement = experimentParams.placementName,
                    adExpId = experimentParams.adExpId,
                    adGroupId = experimentParams.adGroupId,
                    ugName = experimentParams.ugName,
                    ugId = experimentParams.ugId,
                    adShowId = experimentParams.adShowId,
                    position = experimentParams.pos,
                    mibefenMaterialSwitch = pf,
                    mibefenVoiceSwitch = ahc,
                    mibefenApikey = s
                )
            }
        }
        // Every path above assigns eventContext, because initializeEventContext only skips when
        // adData is null and the fallback then runs.
        return eventContext!!
    }

    /**
     * 设置广告请求ID
     * 用于建立请求和填充的关联
     *
     * @param requestId 广告请求ID（可选，如果为null则自动生成）
     */
    protected fun setAdRequestId(requestId: String? = null) {
        // The context is built first so updateRequestIds has a base; without an explicit id a
        // fresh one comes from generateRequestId, so every REQUEST report gets a new id.
        val context = getOrCreateEventContext()
        val finalRequestId = requestId ?: generateRequestId()

        eventContext = context.updateRequestIds(
            adRequestId = finalRequestId
        )
    }

    /**
     * 设置广告显示ID
     * 使用 adData 中的 adShowId 和 position 更新事件上下文
     */
    protected fun setAdShowId() {
        val context = getOrCreateEventContext()

        // Without adData both values become empty strings rather than null before being passed to
        // updateRequestIds.
        val new_adShowId =   adData?.adShowId ?: ""
        val new_position =   adData?.position ?: ""

        eventContext = context.updateRequestIds(
            adShowId = new_adShowId,
            position = new_position
        )
    }

    /**
     * 设置关联的广告数据，并重新初始化事件上下文（保留已有的请求/展示 ID）
     *
     * @param adData 广告数据对象
     */
    fun setAdData(adData: OPAdData?) {
        // 保留重新初始化前已有的 ID
        val adRequestId = eventContext?.adRequestId
        // These are read before adData changes because initializeEventContext builds a new
        // context, which would otherwise lose ids already assigned, such as the request id from an
        // earlier REQUEST report.
        val adShowId = eventContext?.adShowId
        val position = eventContext?.position

        // Passing null only stores null and leaves the current context untouched; only non-null
        // data rebuilds it.
        this.adData = adData
        if (adData != null) {
            // 当adData被设置时，重新初始化 eventContext
            initializeEventContext()

            eventContext?.let { ctx ->
                if (adRequestId != null || adShowId != null || position != null) {
                    // Earlier values win over the new ones: if the old show id was "s1" and adData
                    // carries "s2", the context keeps "s1"; only a null old value falls back to
                    // the rebuilt context's value.
                    eventContext = ctx.copy(
                        adRequestId = adRequestId ?: ctx.adRequestId,
                        adShowId = adShowId ?: ctx.adShowId,
                        position = position ?: ctx.position
                    )
                }
            }

        }
    }

    /**
     * 设置广告单元ID
     *
     * @param adZoneId 广告单元ID
     */
    fun setAdZoneId(adZoneId: String) {
        // Only an existing context is updated here; if none exists yet, the stored adZoneId is
        // picked up when one is built. An empty id leaves the context's unit id as it was.
        this.adZoneId = adZoneId
        // 更新 eventContext 中的 adUnitId（使用 adZoneId）
        eventContext = eventContext?.let { context ->
            context.copy(
                adUnitId = adZoneId.ifEmpty { context.adUnitId }
            )
        }
    }

    /**
     * 根据 adData 初始化事件上下文
     */
    private fun initializeEventContext() {
        // adData 未设置时不初始化
        if (adData == null) {
            // Returning leaves eventContext as it was, which lets getOrCreateEventContext fall
            // back to its own construction.
            return
        }

        val experimentParams = extractExperimentParams()

        // 将 adData 中的参数及 MibeFen 参数传递给 eventContext
        val pf: String?
        val s: String?
        val ahc: String?

        if (OPAppHbrInitializer.isInit()) {
            OpLogUtil.d("OPAdLog", "MibeFen is init ，传值")
            // A mibefenMaterialSwitch of 1 is reported as "1" and any other value as "0"; the
            // other two values come from BaseGlobalParam as they stand.
            pf = if (adData!!.adUnitConfigs.mibefenMaterialSwitch == 1) "1" else "0"
            s = BaseGlobalParam.mibefenKey
            ahc = BaseGlobalParam.mibefenVoiceSwitch

        } else {
            pf = null
            s = null
            ahc = null
        }

        // Unlike the fallback path, adUnitId here is adZoneId exactly as stored, with no
        // substitution of placementId when it is empty.
        eventContext = AdEventContext.create(
            adType = adType,
            adUnitId = adZoneId,
            secondaryNetwork = "max",
            secondaryAdUnitId = "max",
            placementId = experimentParams.placementId ?: "",
            placement = experimentParams.placementName,
            adExpId = experimentParams.adExpId,
            adGroupId = experimentParams.adGroupId,
            ugName = experimentParams.ugName,
            ugId = experimentParams.ugId,
            adShowId = experimentParams.adShowId,
            position = experimentParams.pos,
            mibefenMaterialSwitch = pf,
            mibefenVoiceSwitch = ahc,
            mibefenApikey = s
        )
    }

    /**
     * 实验参数数据类
     * 封装从 OPAdData 中提取的实验和广告位参数
     */
    data class ExperimentParams(
        val adExpId: String?,
        val adGroupId: String?,
        val ugName: String?,
        val ugId: String?,
        val placementId: String?,
        val placementName: String?,
        val adType: AdType?,
        val pos: String?,
        val adShowId: String?
    )

    /**
     * 从当前 adData 提取实验参数
     * @return 实验参数数据类，如果 adData 为空则返回默认值
     */
    fun extractExperimentParams(): ExperimentParams {
        /**
         * takeIf turns blank experiment ids into null, so "" and null are reported alike; without
         * adData only placementId and adType are filled, both from this listener's constructor
         * values.
         */
        return adData?.let { data ->
            ExperimentParams(
                adExpId = data.abExperimentProcessing?.abExperimentProcessingId.takeIf { !it.isNullOrEmpty() },
                adGroupId = data.abExperimentProcessing?.abExperimentGroupProcessingId.takeIf { !it.isNullOrEmpty() },
                ugName = data.adUnitCustomName,
                ugId = data.adUnitCustomId,
                placementId = data.adUnitId,
                placementName = data.name,
                adType = adType,
                pos=data.position,
                adShowId= data.adShowId
            )
        } ?: ExperimentParams(
            adExpId = null,
            adGroupId = null,
            ugName = null,
            ugId = null,
            placementId = placementId,
            placementName = null,
            adType = adType,
            pos = null,
            adShowId = null
        )
    }

    /**
     * 获取当前数据对象中的 MaxAd
     */
    private fun getMaxAd(): MaxAd? = currentDataBean as? MaxAd

    /**
     * 提取 MaxAd 信息
     */
    private fun extractMaxAdInfo(maxAd: MaxAd?): MaxAdInfo? {
        if (maxAd == null) return null

        // USD is the default; reflection looks for a getCurrency method on the object returned by
        // getAdValue("USD"), and any exception, including a missing method, keeps USD.
        var currency = "USD"
        try {
            val adValue = maxAd.getAdValue("USD")
            if (adValue != null) {
                (adValue.javaClass.getMethod("getCurrency").invoke(adValue) as? String)?.let { currency = it }
            }
        } catch (e: Exception) {
            // 取不到币种时沿用 USD
        }
        
        // Any exception while reading the ad's fields gives null, and reportEvent then reports
        // with the context left unchanged.
        return try {
            MaxAdInfo(
                secondaryNetwork = maxAd.networkName,
                secondaryAdUnitId = maxAd.networkPlacement,
                waterfallName = maxAd.waterfall?.name,
                creativeId = maxAd.creativeId,
                currency = currency,
                adValue = maxAd.revenue,
                precision = AdEventContext.convertPrecisionToInt(maxAd.revenuePrecision?.toString())
            )
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "提取MaxAd信息失败", e)
            null
        }
    }

    /**
     * 从当前MaxAd提取精简的广告信息
     */
    private data class MaxAdInfo(
        val secondaryNetwork: String?,
        val secondaryAdUnitId: String?,
        val waterfallName: String?,
        val creativeId: String?,
        val currency: String?,
        val adValue: Double?,
        val precision: Int?
    )

    /**
     * 生成请求ID (内部方法)
     * 格式: req_ + 去掉连字符的 UUID 前16位
     */
    private fun generateRequestId(): String {
        /**
         * Example: UUID 123e4567-e89b-12d3-a456-426614174000 becomes req_123e4567e89b12d3, 20
         * characters in all.
         */
        return "req_${UUID.randomUUID().toString().replace("-", "").take(16)}"
    }

    /**
     * 计算请求耗时（内部方法）
     * @return 耗时（毫秒），如果无有效开始时间则返回 null
     */
    private fun calculateRequestDuration(): Long? {
        // Example: a request stamped at 1000 and a fill read at 3500 gives 2500 ms; with no
        // REQUEST since construction or reset the result is null.
        return if (requestStartTime > 0) {
            System.currentTimeMillis() - requestStartTime
        } else {
            null
        }
    }

    /**
     * 计算显示耗时（内部方法）
     * @return 耗时（毫秒），如果无有效开始时间则返回 null
     */
    protected fun calculateShowDuration(): Long? {
        return if (showStartTime > 0) {
            System.currentTimeMillis() - showStartTime
        } else {
            null
        }
    }

    /**
     * 上报指定事件
     *
     * 职责：
     * 1. 提取 MaxAd 详情参数
     * 2. 更新事件上下文
     * 3. 委托给 AdEventReporter 执行实际上报
     *
     * @param eventType 事件类型
     * @param errorMsg 错误消息
     * @param state MibeFen 状态
     */
    protected fun reportEvent(eventType: AdEventType, errorMsg: String = "", state: String = "-1") {
        // Any exception from building the context or reporting is logged and swallowed, so a
        // failed report never propagates to the ad callback that called this.
        try {
            // 步骤1: 提取事件详情
            val currentMaxAd = getMaxAd()
            val maxAdInfo = extractMaxAdInfo(currentMaxAd)
            
            // 步骤2: 更新事件上下文
            val baseContext = getOrCreateEventContext()
            // The MaxAd details are merged first so the later show-id update and the per-type
            // report build on the same context; without a MaxAd the context keeps whatever network
            // values it already had.
            eventContext = if (maxAdInfo != null) {
                baseContext.updateMaxAdInfo(
                    secondaryNetwork = maxAdInfo.secondaryNetwork,
                    secondaryAdUnitId = maxAdInfo.secondaryAdUnitId,
                    waterfallName = maxAdInfo.waterfallName,
                    creativeId = maxAdInfo.creativeId,
                    currency = maxAdInfo.currency,
                    adValue = maxAdInfo.adValue,
                    precision = maxAdInfo.precision
                )
            } else {
                baseContext
            }


            // 步骤3: 设置广告显示ID
            setAdShowId()
            
            // 步骤4: 根据事件类型处理并上报
            when (eventType) {
                AdEventType.REQUEST -> {
                    // The timestamp is taken before the report and a new request id is set each
                    // time, so repeated REQUEST events restart the fill timer and carry distinct
                    // ids.
                    requestStartTime = System.currentTimeMillis()
                    setAdRequestId()
                    AdEventReporter.reportAdRequest(getOrCreateEventContext())
                }
                
                AdEventType.REQUEST_SUCCESS -> {
                    // Banner 广告填充耗时记为 0
                    val durationMillis = if (adType == AdType.BANNER) {
                        0L
                    } else {
                        calculateRequestDuration() // 其他广告类型正常计算
                    }
                    AdEventReporter.reportAdFill(getOrCreateEventContext(), durationMillis)
                }
                
                AdEventType.REQUEST_FAIL -> {
                    // The fixed -4001 codes fill the code and message slots, while errorMsg goes
                    // into the network and secondary message slots.
                    val durationMillis = calculateRequestDuration()
                    AdEventReporter.reportAdFillError(
                        context = getOrCreateEventContext(),
                        duration = durationMillis,
                        errorCode = "-4001",
                        errorMessage = "-4001",
                        networkErrorCode = errorMsg,
                        secondaryErrorCode = "-4001",
                        secondaryErrorMessage = errorMsg,
                        networkErrorMessage = errorMsg
                    )
                }
                
                AdEventType.IMPRESS -> {
                    // Stamped here so a later CLOSE can measure how long the ad stayed on screen.
                    showStartTime = System.currentTimeMillis()
                    val impressContext = getOrCreateEventContext()
                    if (OPAppHbrInitializer.isInit()) {
                        OpLogUtil.d("OPAdLog", "MibeFen is init ，上报需要传appharbr值")
                        // The state argument, "-1" unless the caller passes one, is attached only
                        // when OPAppHbrInitializer reports initialised; otherwise the context's
                        // existing value is sent.
                        impressContext.mibefenShowState = state
                    }
                    AdEventReporter.reportAdShow(impressContext)
                    // 统计广告显示次数
                    adData?.let {
                        // The count is keyed by adData's adUnitId and is skipped entirely when no
                        // adData is set.
                        AdShowCountManager.incrementShowCount(it.adUnitId)
                    }
                }
                
                AdEventType.SHOW_FAIL -> {
                    val failContext = getOrCreateEventContext()
                    if (OPAppHbrInitializer.isInit()) {
                        OpLogUtil.d("OPAdLog", "MibeFen is init ，上报需要传appharbr值")
                        failContext.mibefenShowState = state
                    }
                    // errorMsg appears in both message slots next to the fixed -5001 codes.
                    AdEventReporter.reportAdShowError(
                        context = failContext,
                        errorCode = "-5001",
                        errorMessage = errorMsg,
                        secondaryErrorCode = "-5001",
                        secondaryErrorMessage = errorMsg
                    )
                }
                
                AdEventType.CLICK -> {
                    AdEventReporter.reportAdClick(getOrCreateEventContext())
                }
                
                AdEventType.CLOSE -> {
                    // Null when no IMPRESS has been reported since construction or the last reset.
                    val durationMillis = calculateShowDuration()
                    AdEventReporter.reportAdClose(getOrCreateEventContext(), durationMillis)
                }
                
                AdEventType.IS_READY -> {
                    // errorMsg is passed through here as the readiness detail, not as an error.
                    AdEventReporter.reportAdIsReady(getOrCreateEventContext(), errorMsg)
                }
                
                // VIDEO_START, VIDEO_END and REQUEST_MEDIATION_FAIL still run the context updates
                // above but send nothing.
                AdEventType.VIDEO_START -> {
                    // 不上报
                }
                
                AdEventType.VIDEO_END -> {
                    // 不上报
                }
                
                AdEventType.VIDEO_CONDUCT -> {
                    // 激励广告回调
                    AdEventReporter.reportRewardedCallback(getOrCreateEventContext())
                }
                
                AdEventType.REVENUE_SUCCESS -> {
                    AdEventReporter.reportMediationCallback(getOrCreateEventContext())
                }
                
                AdEventType.INTERCEPT -> {
                    // MibeFen 缓存移除（拦截）事件
                    AdEventReporter.reportMibeFenCacheRemove(getOrCreateEventContext(), mibefenShowState = state)
                }
                
                AdEventType.REQUEST_MEDIATION_FAIL -> {
                    // 不上报
                }
            }
            
            // Logged for every type that gets this far, including those that send nothing.
            OpLogUtil.d("OPAdLog", "事件已上报: $eventType, positionId: $placementId")
            
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "上报事件失败: $eventType", e)
        }
    }
    
    /**
     * 广告加载完成（子类实现）
     */
    open fun onAdLoad() {}
    
    /**
     * 广告加载错误（子类实现）
     */
    open fun onAdError(errorCode: Int, errorMsg: String) {}
    
    /**
     * 重置广告状态
     */
    fun reset() {
        // Clearing eventContext makes the next report rebuild it, so earlier request and show ids
        // are dropped; adData, adZoneId, currentDataBean and timeoutPeriod are kept.
        adShown.set(false)
        adClosed.set(false)
        adSkipped.set(false)
        adExposure.set(false)
        adError.set(false)
        isTimeout.set(false)
        cancelCountDown()
        eventContext = null
        requestStartTime = 0
        showStartTime = 0
    }
    
    /**
     * 销毁监听器
     */
    fun destroy() {
        // Afterwards the listener is in the same state as after reset, with adData and the
        // business listener still referenced.
        cancelCountDown()
        reset()
    }
}
