package com.game.opsdk.ad

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import com.game.opsdk.ad.mibefen.OPAppHbrInitializer
import com.game.opsdk.ad.config.AdConfigInitializer
import com.game.opsdk.ad.config.AdConfigParam
import com.game.opsdk.ad.config.AdGlobalData
import com.game.opsdk.ad.core.AdListenerFactory
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.dispatcher.AdAutoRequestScheduler
import com.game.opsdk.ad.handler.AdMethodHandler
import com.game.opsdk.ad.manager.AdLifecycleManager
import com.game.opsdk.ad.manager.AdManager
import com.game.opsdk.ad.provider.max.MaxAdSDK
import com.game.opsdk.ad.report.AdEventParamHelper
import com.game.opsdk.ad.report.AdEventReporter
import com.game.opsdk.ad.util.AdRequestBuilder
import com.game.opsdk.core.api.BaseCommonApi
import com.game.opsdk.core.api.MethodHandler
import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.utils.log.OpLogUtil
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

object OpAdSdk {

    // 是否已初始化
    private var isInitialized = false
    private var providerRegistered: Boolean = false
    private var enableDebug: Boolean = false

    // Handler 用于在主线程中执行清理操作
    private val mainHandler = Handler(Looper.getMainLooper())

    // 协程作用域，用于管理 loadAndShow 的超时处理（SupervisorJob 确保单个 Job 失败不影响其他 Job）
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // 存储 loadAndShow 操作的超时 Job，键为广告实例 ID
    internal val loadAndShowJobs = ConcurrentHashMap<String, Job>()

    /**
     * 初始化 SDK。通常在应用启动时调用。
     *
     * @param application 用 SDK 上下文初始化
     */
    fun initialize(application: Application, provider: String? = null): Boolean {
        // 防止重复初始化
            // 如果已经初始化，直接返回
            if (isInitialized) {
                // A repeated call returns true without reading the config again. The provider
                // argument of that call is not reported.
                OpLogUtil.w("OPAdLog","OpAdSdk 已初始化",)
                return true
            }
        // This is set before the config is read, so it is written even when initialization later
        // fails.
        BaseGlobalParam.adSdkVersion = "1.2.0"

        // 初始化 OPAppHbr SDK
        OPAppHbrInitializer.init(application)
        // 初始化生命周期管理器
        AdLifecycleManager.initialize(application)

        // 注册自动清理回调，当所有 Activity 销毁时自动清理 OpAdSdk
        AdLifecycleManager.setAutoCleanupCallback(callback = {
            try {
                OpLogUtil.d("OPAdLog", "自动清理已触发: 所有 Activity 已销毁")
                // This runs when all Activities are destroyed. destroy() does nothing unless the
                // SDK is initialized, so a trigger before init or a repeated trigger is harmless.
                destroy()
            } catch (e: Exception) {
                OpLogUtil.e("OPAdLog", "自动清理 OpAdSdk 失败: $e")
            }
        }, enabled = true)

        // 初始化广告自动请求调度器（集成生命周期感知）
        AdAutoRequestScheduler.initializeLifecycleAware()

            // Lifecycle tracking and the auto-cleanup callback are already registered at this
            // point, so a config failure below returns false with those still in place.
            try {
                // 初始化广告事件参数管理器
                AdEventParamHelper.initialize(application)

                // 读取广告配置
                val amb = AdConfigInitializer.readConfigFromAssets(application)

                // A missing config is reported with code -1001, and an exception with code -1002,
                // so the two causes stay apart in reporting.
                if (amb == null) {
                    OpLogUtil.e("OPAdLog", "读取配置失败")
                    // 上报核心广告初始化错误事件
                    AdEventReporter.reportCoreInitError(
                        errorCode = "-1001",
                        errorMessage = "读取配置失败"
                    )
                    return false
                }

                // This flag comes only from the config, and it is the only gate for the test-only
                // methods below.
                enableDebug = amb.isDebug

                AdManager.initialize(application, amb)

                // 注册 SDK 到统一入口
                registerMethodHandler(application)

                // The flag is set only after AdManager and the method handler are both set up. Any
                // earlier failure leaves it false, so a later initialize() call runs every step
                // again, including lifecycle and OPAppHbr setup.
                isInitialized = true
                OpLogUtil.d("OPAdLog", "OpAdSdk 初始化成功")

                // 上报核心广告初始化成功事件
                AdEventParamHelper.reportCoreInit(mediation = provider ?: "max")

                return true

            } catch (e: Exception) {
                OpLogUtil.e("OPAdLog", "初始化 OpAdSdk 失败: $e")
                // 上报核心广告初始化错误事件
                AdEventReporter.reportCoreInitError(
                    errorCode = "-1002",
                    errorMessage = e.message ?: "初始化失败"
                )
                return false
            }

    }


    /**
     * 注册 SDK 到 BaseCommonApi 中，便于统一调用。
     */
    private fun registerMethodHandler(application: Application): MethodHandler {
        val newHandler = AdMethodHandler().apply {
            setContext(application)
        }
        BaseCommonApi.registerHandler(newHandler)
        return newHandler
    }


    /**
     * 通用的广告加载方法，使用事件回调机制。
     * 
     * @param adType 目标广告类型
     * @param activity 用于加载广告的 Activity 上下文
     * @param adUnitId 可选：指定要加载的广告 adUnitId。如果为 null，则使用配置中的 ID。
     * @param listener 返回加载结果：true 表示加载成功，false 表示加载失败
     */
    fun loadAd(
        adType: AdType,
        activity: Activity,
        adUnitId: String? = null,
        listener: ((Boolean) -> Unit)? = null
    ) {
        // 初始化后才能调用方法
        if (!isInitialized) {
            OpLogUtil.e(
                "OPAdLog",
                "OpAdSdk 未初始化，请先调用 initialize()"
            )
            listener?.invoke(false)
            return
        }

        // 统一使用事件回调机制进行加载广告
        val request = AdRequestBuilder.buildLoadRequest(
            adType = adType,
            activity = activity,
            adUnitId = adUnitId,
            listener = AdListenerFactory.create(listener)
        )
        // buildLoadRequest may return null. In that case the caller gets false and AdManager is
        // never called.
        if (request == null) {
            listener?.invoke(false)
            return
        }

        // 统一使用事件回调机制进行加载广告
        val result = AdManager.loadAd(request)
        
        // The listener is called here only when the load could not be started; otherwise the
        // wrapped request listener reports the result.
        if (!result) {
            listener?.invoke(false)
        }
    }

    /**
     * 加载激励视频广告（使用事件回调机制）
     * 
     * @param activity 用于加载广告的 Activity 上下文
     * @param adUnitId 可选：指定要加载的广告 adUnitId。如果为 null，则使用配置中的 ID。
     * @param listener 可选：事件回调监听器，返回加载结果：true 表示加载成功，false 表示加载失败
     */
    fun loadRewardedAd(
        activity: Activity,
        adUnitId: String? = null,
        listener: ((Boolean) -> Unit)? = null
    ) {
        // 获取广告位 ID
        val finalAdUnitId = adUnitId ?: AdConfigParam.rewardedPositionId ?: run {
            OpLogUtil.e(
                "OPAdLog",
                "未找到广告位 ID，类型: 激励视频"
            )
            listener?.invoke(false)
            return
        }

        OpLogUtil.d(
            "OPAdLoad",
            "加载激励视频广告，adUnitId: $finalAdUnitId"
        )

        // 使用带事件回调的 loadAd 方法
        loadAd(AdType.REWARDED, activity, finalAdUnitId, listener)
    }

    /**
     * 加载插屏广告（使用事件回调机制）
     * 
     * @param activity 用于加载广告的 Activity 上下文
     * @param adUnitId 可选：指定要加载的广告 adUnitId。如果为 null，则使用配置中的 ID。
     * @param listener 可选：事件回调监听器，返回加载结果：true 表示加载成功，false 表示加载失败
     */
    fun loadInterstitialAd(
        activity: Activity,
        adUnitId: String? = null,
        listener: ((Boolean) -> Unit)? = null
    ) {
        // 获取广告位 ID
        var adUnitId = adUnitId
        // For interstitials an empty ID counts as missing and falls back to the config. An empty
        // config value still fails at the isEmpty check below.
        if (adUnitId == null || adUnitId.isEmpty()) {
            adUnitId = AdConfigParam.interstitialPositionId
        }
        
        if (adUnitId == null) {
            OpLogUtil.e(
                "OPAdLog",
                "未找到广告位 ID，类型: 插屏"
            )
            listener?.invoke(false)
            return
        }

        if (adUnitId.isEmpty()) {
            OpLogUtil.d(
                "OPAdLoad",
                "未找到广告位 ID，类型: 插屏，adUnitId: $adUnitId"
            )
            listener?.invoke(false)
            return
        }
        OpLogUtil.d(
            "OPAdLoad",
            "加载插屏广告，adUnitId: $adUnitId"
        )
        
        // 使用带事件回调的 loadAd 方法
        loadAd(AdType.INTERSTITIAL, activity, adUnitId, listener)
    }

    /**
     * 显示插屏广告
     * 
     * @param activity 用于显示广告的 Activity 上下文
     * @param adUnitId 可选：指定要展示的广告 adUnitId。如果为 null，则使用配置中的 ID。
     * @param position 可选：广告展示位置
     * @param adShowId 可选：自定义广告展示ID
     * @return 如果广告成功展示则返回 true，否则返回 false
     */
    fun showInterstitialAd(activity: Activity, adUnitId: String? = null, position: String? = null, adShowId: String? = null): Boolean {
        OpLogUtil.d(
            "OPAdShow",
            "展示插屏广告，adUnitId: $adUnitId, position: $position, adShowId: $adShowId"
        )
        return showAd(AdType.INTERSTITIAL, activity, adUnitId, position, adShowId)
    }

    /**
     * 加载横幅广告（支持事件回调）。
     * 横幅广告需要容器 ViewGroup。
     * 此方法会创建横幅广告视图并添加到指定的容器中。
     *
     * @param activity 用于展示横幅广告的 Activity 上下文
     * @param adUnitId 可选：如果为 null，则使用配置中的 ID。否则，加载指定 adUnitId 的横幅广告。
     * @param container 用于容纳横幅广告视图的 ViewGroup
     * @param position 可选：广告展示位置
     * @param adShowId 可选：广告展示ID
     * @param listener 可选：事件回调监听器
     * @return 如果横幅广告视图创建成功则返回 true，否则返回 false
     */
    fun loadBannerAd(
        activity: Activity,
        adUnitId: String? = null,
        container: ViewGroup? = null,
        position: String? = null,
        adShowId: String? = null,
        listener: ((Boolean) -> Unit)? = null
    ): Boolean {
        // 初始化后才能调用方法
        if (!isInitialized) {
            OpLogUtil.e(
                "OPAdLog",
                "OpAdSdk 未初始化，请先调用 initialize()"
            )
            listener?.invoke(false)
            return false
        }


        OpLogUtil.d(
            "OPAdLoad",
            "加载横幅广告，adUnitId: $adUnitId"
        )

        // 获取广告位 ID（直接从配置获取）
        var finalAdUnitId = adUnitId
        // Only null falls back to the config here. An empty adUnitId is passed on as it is, unlike
        // in loadInterstitialAd.
        if (finalAdUnitId == null) {
            finalAdUnitId = AdConfigParam.bannerPositionId
            if (finalAdUnitId == null) {
                OpLogUtil.e(
                    "OPAdLog",
                    "未找到广告位 ID，类型: banner"
                )
                listener?.invoke(false)
                return false
            }
        }

        // 如果提供了容器，自动创建并添加
        if (container != null) {
            val request = AdRequestBuilder.buildLoadRequest(
                adType = AdType.BANNER,
                activity = activity,
                position = position,
                adUnitId = finalAdUnitId,
                listener = AdListenerFactory.create(listener),
                adShowId = adShowId
            )
            if (request == null) {
                listener?.invoke(false)
                return false
            }
            
            // The listener is also wrapped into the request, so it may be called from there as
            // well as by the true or false below.
            val success = AdManager.createBannerView(request, container)
            if (success) {
                OpLogUtil.d(
                    "OPAdLog",
                    "横幅广告视图创建成功: $adUnitId"
                )
                listener?.invoke(true)
                return true
            } else {
                OpLogUtil.e(
                    "OPAdLog",
                    "创建横幅广告视图失败: $adUnitId"
                )
                listener?.invoke(false)
                return false
            }
        } else {
            // 如果没有提供容器，记录错误并返回 false
            OpLogUtil.e(
                "OPAdLog",
                "横幅广告需要容器 ViewGroup。请提供 container 参数或直接使用 createBannerView()。广告位 ID: $adUnitId"
            )
            listener?.invoke(false)
            return false
        }
    }

    /**
     * 显示横幅广告
     * 
     * @param activity 用于显示广告的 Activity 上下文
     * @param adUnitId 可选：指定要展示的广告 adUnitId。如果为 null，则使用配置中的 ID。
     * @return 如果广告成功展示则返回 true，否则返回 false
     */
    fun showBannerAd(activity: Activity, adUnitId: String? = null): Boolean {
        OpLogUtil.d(
            "OPAdShow",
            "展示横幅广告，adUnitId: $adUnitId"
        )
        return showAd(AdType.BANNER, activity, adUnitId)
    }


    /**
     * 显示已加载的广告。
     * 
     * @param adType 目标广告类型
     * @param activity 用于展示广告的 Activity 上下文
     * @param adUnitId 可选：指定要展示的广告 adUnitId。如果为 null，则使用配置中的 ID。
     * @param position 可选：广告展示位置
     * @param adShowId 可选：广告展示ID
     * @return 如果广告成功展示则返回 true，否则返回 false
     */
    fun showAd(adType: AdType, activity: Activity, adUnitId: String? = null, position: String? = null, adShowId: String? = null): Boolean {
        // 初始化后才能调用方法
        if (!isInitialized) {
            OpLogUtil.e(
                "OPAdLog",
                "OpAdSdk 未初始化，请先调用 initialize()"
            )
            return false
        }


        // 获取指定类型的广告位 ID
        val finalAdUnitId = adUnitId ?: AdConfigParam.getPositionId(adType) ?: run {
            OpLogUtil.e(
                "OPAdLog",
                "未找到广告位 ID，类型: $adType"
            )
            return false
        }

        val request = AdRequestBuilder.buildShowRequest(
            adType = adType,
            activity = activity,
            adUnitId = finalAdUnitId,
            position = position,
            adShowId = adShowId
        )

        if (request == null) {
            return false
        }

        return AdManager.showAd(request)
    }

    /**
     * 显示激励视频广告
     * 
     * @param activity 用于显示广告的 Activity 上下文
     * @param adUnitId 可选：指定要展示的广告 adUnitId。如果为 null，则使用配置中的 ID。
     * @param position 可选：广告展示位置
     * @param adShowId 可选：广告展示ID
     * @return 如果广告成功展示则返回 true，否则返回 false
     */
    fun showRewardedAd(activity: Activity, adUnitId: String? = null, position: String? = null, adShowId: String? = null): Boolean {
        OpLogUtil.d(
            "OPAdShow",
            "展示激励视频广告，adUnitId: $adUnitId"
        )
        return showAd(AdType.REWARDED, activity, adUnitId, position, adShowId)
    }

    /**
     * 加载并展示广告（统一方法，使用事件回调机制）。
     * 如果广告已加载，直接展示；如果未加载，则发起加载。
     * 
     * @param adType 目标广告类型
     * @param activity 用于加载和展示广告的 Activity 上下文
     * @param adUnitId 可选：指定要加载和展示的广告 adUnitId。如果为 null，则使用配置中的 ID。
     * @param position 可选：广告展示位置
     * @param adShowId 可选：广告展示ID
     * @param listener 可选：事件回调监听器，返回加载和展示结果
     */
    fun loadAndShow(
        adType: AdType,
        activity: Activity,
        adUnitId: String? = null,
        position: String? = null,
        adShowId: String? = null,
        listener: ((Boolean) -> Unit)? = null
    ) {
        // 初始化后才能调用方法
        if (!isInitialized) {
            OpLogUtil.e(
                "OPAdLog",
                "OpAdSdk 未初始化，请先调用 initialize()"
            )
            listener?.invoke(false)
            return
        }

        OpLogUtil.d(
            "OPAdShow",
            "加载并展示广告，adType: $adType, adUnitId: $adUnitId"
        )

        // 获取指定类型的广告位 ID
        val finalAdUnitId = adUnitId ?: AdConfigParam.getPositionId(adType) ?: run {
            OpLogUtil.e(
                "OPAdLog",
                "未找到广告位 ID，类型: $adType"
            )
            listener?.invoke(false)
            return
        }
        
        // 首先检查广告是否已准备好
        if (isAdReady(adType, finalAdUnitId)) {
            // 广告已加载，直接展示
            OpLogUtil.d(
                "OPAdLog",
                "广告已准备好，展示缓存广告: $adType, $finalAdUnitId"
            )
            // showAd checks initialization again and resolves the unit ID again. Passing
            // finalAdUnitId keeps both calls on the same unit.
            val result = showAd(adType, activity, finalAdUnitId, position, adShowId)
            listener?.invoke(result)
        } else {
            // 广告未加载，统一使用事件回调机制进行加载和展示
            OpLogUtil.d(
                "OPAdLog",
                "广告未准备好，正在加载，加载完成后将自动展示: $adType, $finalAdUnitId"
            )
            
            // 生成唯一的原子广告 ID，用于区分并发的 loadAndShow 调用
            // 即使同一个广告在不同时刻被调用，也会有不同的实例 ID
            val atomicAdId = "${adType}_${finalAdUnitId}_${UUID.randomUUID()}"
            
            // 使用 WeakReference 避免内存泄漏
            val activityRef = WeakReference(activity)
            
            // 内部监听器
            val internalListener = AdListenerFactory.create(null)
            
            // 使用 AtomicBoolean 标志位，记录展示是否已执行
            val showExecuted = AtomicBoolean(false)
            
            // 创建包装监听器，处理加载结果与展示
            val wrappedListener = LoadAndShowAdListener(
                atomicAdId,
                showExecuted,
                internalListener,
                activityRef,
                position,
                adShowId,
                listener,
            )
            
            val request = AdRequestBuilder.buildLoadRequest(
                adType = adType,
                activity = activity,
                position = position,
                adShowId = adShowId,
                adUnitId = finalAdUnitId,
                listener = wrappedListener,
            )

            // If the request cannot be built, no timeout job has been registered yet, so nothing
            // needs cleaning up.
            if (request == null) {
                listener?.invoke(false)
                return
            }

            // 设置超时任务
                val timeoutJob = coroutineScope.launch {
                    scheduleLoadTimeout(
                        showExecuted,
                        adType,
                        finalAdUnitId,
                        listener,
                        activityRef
                    )
                }
                
                // 保存 Job 引用，使用原子广告 ID 作为键
                loadAndShowJobs[atomicAdId] = timeoutJob
                
                // A false result only means the load could not be started. The timeout job is then
                // removed and cancelled right away, and the caller gets false once. A true result
                // does not call the listener here; the wrapped listener or the timeout job reports
                // the result later.
                val loadStarted = AdManager.loadAd(request)
                
                if (!loadStarted) {
                    // 如果加载启动失败，立即清理资源
                    loadAndShowJobs.remove(atomicAdId)?.cancel()
                    OpLogUtil.e(
                        "OPAdLog",
                        "启动加载广告失败: $adType, $finalAdUnitId"
                    )
                    listener?.invoke(false)
                }
        }
    }

    /**
     * 加载并展示激励视频广告
     * 
     * @param activity 用于加载和展示广告的 Activity 上下文
     * @param adUnitId 可选：指定要加载和展示的广告 adUnitId。如果为 null，则使用配置中的 ID。
     * @param position 可选：广告展示位置
     * @param adShowId 可选：广告展示ID
     * @param listener 可选：事件回调监听器，返回加载和展示结果：true 表示成功，false 表示失败
     */
    fun loadAndShowRewardedAd(
        activity: Activity,
        adUnitId: String? = null,
        position: String? = null,
        adShowId: String? = null,
        listener: ((Boolean) -> Unit)? = null
    ) {
        loadAndShow(AdType.REWARDED, activity, adUnitId, position, adShowId, listener)
    }

    /**
     * 加载并展示插屏广告
     * 
     * @param activity 用于加载和展示广告的 Activity 上下文
     * @param adUnitId 可选：指定要加载和展示的广告 adUnitId。如果为 null，则使用配置中的 ID。
     * @param position 可选：广告展示位置
     * @param adShowId 可选：广告展示ID
     * @param listener 可选：事件回调监听器，返回加载和展示结果：true 表示成功，false 表示失败
     */
    fun loadAndShowInterstitialAd(
        activity: Activity,
        adUnitId: String? = null,
        position: String? = null,
        adShowId: String? = null,
        listener: ((Boolean) -> Unit)? = null
    ) {
        loadAndShow(AdType.INTERSTITIAL, activity, adUnitId, position, adShowId, listener)
    }

    /**
     * 加载并展示横幅广告（使用事件回调机制）。
     * 创建横幅广告视图并添加到容器中。
     * 
     * @param activity 用于加载和展示横幅广告的 Activity 上下文
     * @param adUnitId 可选：如果为 null，则使用配置中的 ID。否则，加载指定 adUnitId 的横幅广告。
     * @param container 用于容纳横幅广告视图的 ViewGroup
     * @param listener 可选：事件回调监听器，返回加载和展示结果
     * @return 如果横幅广告视图创建成功则返回 true，否则返回 false
    */
    fun loadAndShowBannerAd(
        activity: Activity,
        adUnitId: String? = null,
        container: ViewGroup? = null,
        listener: ((Boolean) -> Unit)? = null
    ): Boolean {
        return loadBannerAd(activity, adUnitId, container, null, null, listener)
    }

    /**
     * 关闭横幅广告
     * 
     * @param adUnitId 要关闭的横幅广告 adUnitId。
     */
    fun closeBannerAd(adUnitId: String) {
        AdManager.closeBanner(adUnitId)
    }

    /**
     * 检查指定类型的广告是否已加载并准备好展示。
     * 
     * @param adType 要检查的广告类型
     * @param adUnitId 可选：指定要检查的广告 adUnitId。如果为 null，则使用配置中的 ID。
     * @param sendEvent 是否发送广告事件（默认 false）
     * @return 如果广告已准备好则返回 true，否则返回 false
     */
    fun isAdReady(adType: AdType, adUnitId: String? = null, sendEvent: Boolean = false, position: String? = null, adShowId: String? = null): Boolean {
        // 初始化后才能调用方法
        if (!isInitialized) {
            return false
        }

        // A missing config ID returns false without a log, unlike showAd, so polling stays quiet.
        val finalAdUnitId = adUnitId ?: AdConfigParam.getPositionId(adType) ?: return false

        return AdManager.isAdReady(adType, finalAdUnitId, sendEvent, position, adShowId)
    }

    /**
     * 检查激励视频广告是否已加载并准备好。
     * 
     * @param adUnitId 可选：指定要检查的广告 adUnitId。如果为 null，则使用配置中的 ID。
     * @param sendEvent 是否发送广告事件（默认 false）
     * @return 如果广告已准备好则返回 true，否则返回 false
     */
    fun isRewardedAdReady(adUnitId: String? = null, sendEvent: Boolean = false, position: String? = null, adShowId: String? = null): Boolean {
        return isAdReady(AdType.REWARDED, adUnitId, sendEvent, position, adShowId)
    }

    /**
     * 检查插屏广告是否已加载并准备好。
     * 
     * @param adUnitId 可选：指定要检查的广告 adUnitId。如果为 null，则使用配置中的 ID。
     * @param sendEvent 是否发送广告事件（默认 false）
     * @return 如果广告已准备好则返回 true，否则返回 false
     */
    fun isInterstitialAdReady(adUnitId: String? = null, sendEvent: Boolean = false, position: String? = null, adShowId: String? = null): Boolean {
        return isAdReady(AdType.INTERSTITIAL, adUnitId, sendEvent, position, adShowId)
    }

    /**
     * 检查横幅广告是否已加载并准备好。
     * 
     * @param adUnitId 可选：指定要检查的广告 adUnitId。如果为 null，则使用配置中的 ID。
     * @param sendEvent 是否发送广告事件（默认 false）
     * @return 如果广告已准备好则返回 true，否则返回 false
     */
    fun isBannerAdReady(adUnitId: String? = null, sendEvent: Boolean = false, position: String? = null, adShowId: String? = null): Boolean {
        return isAdReady(AdType.BANNER, adUnitId, sendEvent, position, adShowId)
    }

    /**
     * 检查 SDK 是否已成功初始化。
     * 
     * @return 如果 SDK 已初始化则返回 true，否则返回 false
     */
    fun isInitialized(): Boolean {
        return isInitialized
    }


    /**
     * 生成广告展示 ID：show_ 加去掉连字符的 UUID 前 16 位
     */
     fun getAdShowId(): String {
        // A UUID without hyphens has 32 hex characters. Taking 16 gives for example "show_" plus
        // 16 characters, 21 in all.
        val uuid = UUID.randomUUID().toString().replace("-", "")
        return "show_${uuid.take(16)}"
    }

    @Deprecated(message = "仅供测试用")
    fun setSessionId() {
        // The test-only methods need both initialization and the config debug flag. Otherwise they
        // only log and return.
        if (!isInitialized) {
            OpLogUtil.d("未初始化")
            return
        }
        if (!enableDebug) {
            OpLogUtil.d(" 正式不可调用此方法")
            return
        }
        try {
            AdGlobalData.isTest = true
        } catch (e: Exception) {
            Log.e("BISDKAnalytics", "Failed to set user properties", e)
        }
    }

    @Deprecated(message = "仅供测试用")
    fun showMaxDebuggerDialog() {
        if (!isInitialized) {
            OpLogUtil.d("未初始化")
            return
        }
        if (!enableDebug) {
            OpLogUtil.d(" 正式不可调用此方法")
            return
        }
        try {
            MaxAdSDK.showMaxDebuggerDialog()
        } catch (e: Exception) {
            Log.e("BISDKAnalytics", "Failed to set user properties", e)
        }
    }

    @Deprecated(message = "仅供测试用")
    fun setChannelName(channelName: String) {
        if (!isInitialized) {
            OpLogUtil.d("未初始化")
            return
        }
        if (!enableDebug) {
            OpLogUtil.d(" 正式不可调用此方法")
            return
        }
        try {
            AdGlobalData.channelName = channelName
        } catch (e: Exception) {
            Log.e("BISDKAnalytics", "Failed to set user properties", e)
        }
    }

    /**
     * The privacy calls are not gated on initialization and go straight to AdManager.
     */
    fun isPrivacyOptionsRequired(): Boolean {
        return AdManager.isPrivacyOptionsRequired()
    }

    fun presentPrivacyOptionsForm() {
        AdManager.presentPrivacyOptionsForm()
    }

    /**
     * 清理 SDK 资源，并重置初始化状态。
     */
    fun destroy() {
        // The guard makes destroy idempotent, since it can be reached both directly and from the
        // auto-cleanup callback.
        if (isInitialized) {
            try {
                // 清理所有 loadAndShow 的超时 Job
                loadAndShowJobs.values.forEach { job ->
                    try {
                        job.cancel()
                    } catch (e: Exception) {
                        OpLogUtil.e("OPAdLog", "取消 loadAndShow Job 失败", e)
                    }
                }
                // Jobs are cancelled one by one first, so a failing cancel does not stop the
                // others. Then the map is emptied, so no job stays reachable by its ID.
                loadAndShowJobs.clear()

                // 取消协程作用域
                try {
                    // Cancelling the scope's jobs also stops any timeout job that was started but
                    // never stored in the map; the scope stays usable after a later initialize.
                    coroutineScope.coroutineContext.cancelChildren()
                } catch (e: Exception) {
                    OpLogUtil.e("OPAdLog", "取消 coroutineScope 失败", e)
                }
                // 清理 AdManager 资源
                AdManager.destroy()

                // 清理 AdLifecycleManager 资源
                try {
                AdLifecycleManager.destroy()
                } catch (e: Exception) {
                    OpLogUtil.e("OPAdLog", "销毁 ActivityTracker 失败: $e")
                }
                // 从方法调用器取消注册 SDK
                BaseCommonApi.unregisterHandler("ad")

                // The flags are reset only after all teardown steps. An exception from
                // AdManager.destroy or unregisterHandler skips this, and isInitialized stays true.
                isInitialized = false
                providerRegistered = false
                AdGlobalData.isTest = false
                OpLogUtil.d(
                    "OPAdLog",
                    "OpAdSdk 销毁成功"
                )
            } catch (e: Exception) {
                OpLogUtil.e(
                    "OPAdLog",
                    "销毁 OpAdSdk 失败: $e"
                )
            }
        }
    }
}
