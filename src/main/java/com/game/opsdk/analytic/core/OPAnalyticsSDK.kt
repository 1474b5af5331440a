/*
 * Acts as the single entry point for analytics. It loads an AdapterConfig, builds a
 * BisAnalyticsAdapter at once and a FirebaseAnalyticsAdapter on a background coroutine, and keeps
 * both in the shared AnalyticsAdapterManager. If the config is not available yet, setup waits for
 * BaseConfigManager to finish loading it and then resumes through the same config-taking
 * initialize. The object registers itself with EventReporterRegistry and registers an
 * AnalyticsMethodHandler with BaseCommonApi, so other modules reach it through those registries.
 * Events fan out by target: BISDK with a numeric type, FIREBASE through the manager, AppsFlyer
 * through UserAnalyticsSDK, or all three. The initialized flag gates most calls, and destroy
 * clears it.
 */
package com.game.opsdk.analytic.core

import analytics.GlobalEventParam
import android.app.Application
import android.util.Log
import app.analytics.bisdk.AdapterName
import app.analytics.bisdk.AnalyticsAdapterManager
import app.analytics.bisdk.BisAnalyticsAdapter
import app.analytics.bisdk.FilteredEventTracker
import com.game.opsdk.analytic.core.adapter.AdapterConfig
import com.game.opsdk.analytic.core.adapter.AnalyticsAdapter
import com.game.opsdk.analytic.core.config.AnalyticsConfigReader
import com.game.opsdk.analytic.core.handler.AnalyticsMethodHandler
import com.game.opsdk.core.api.BaseCommonApi
import com.game.opsdk.core.api.EventReporter
import com.game.opsdk.core.api.EventReporterRegistry
import com.game.opsdk.core.api.MethodHandler
import com.game.opsdk.core.config.BaseConfigManager
import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.model.BaseConfigCollection
import com.game.opsdk.user.UserAnalyticsSDK
import com.game.opsdk.utils.DeviceUtils
import com.game.opsdk.utils.GsonUtil
import com.game.opsdk.utils.OpSDKUtil
import com.game.opsdk.utils.OpSPUtils
import com.game.opsdk.utils.log.OpLogUtil
import app.analytics.firebase.FirebaseAnalyticsAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分析SDK主类
 * 统一管理所有分析适配器
 */
object OPAnalyticsSDK : EventReporter {
    private const val TAG = "BISDKAnalytics"
    /**
     * Set by initialize(context, config) and cleared by destroy. While it is null, the getters
     * return empty results and the tracking calls do nothing.
     */
    private var adapterManager: AnalyticsAdapterManager? = null
    /**
     * Becomes true only after BISDK is registered and the registries hold this object, but before
     * the Firebase coroutine finishes. It blocks repeat initialization and most tracking calls.
     */
    private var initialized = false
    /**
     * Copied from AdapterConfig.enableDebug during initialization. It turns on the JSON dumps in
     * reportEvent and reportAdEvent and is the only way setSessionId is allowed to run.
     */
    private var debugMode = false
    private var application: Application? = null
    /**
     * Holds the BIS adapter created during initialization. getDefaultAdapter returns it as its
     * AnalyticsAdapter supertype.
     */
    private var defaultAdapter: BisAnalyticsAdapter? = null

    /**
     * 应用级别的协程作用域，用于异步初始化
     */
    private var applicationScope: CoroutineScope? = null

    /**
     * 检查 SDK 是否已初始化
     */
    val isInitialized: Boolean
        get() = initialized

    /**
     * 获取默认适配器
     */
    fun getDefaultAdapter(): AnalyticsAdapter? = defaultAdapter

    /**
     * 获取国家代码
     */
    fun getCountry(): String = DeviceUtils.getDeviceCountry()

    /**
     * 获取语言
     */
    fun getLanguage(): String = DeviceUtils.getLanguage()

    /**
     * 获取渠道来源
     */
    fun getMediaSource(): String = BaseGlobalParam.getChannel()

    /**
     * 获取已注册的适配器名称列表
     *
     * @return 已注册的适配器名称列表
     */
    fun getAdapterNames(): List<AdapterName> {
        // toList copies the keys into a new list, so later addAdapter or removeAdapter calls don't
        // change a list a caller already holds. Before initialization or after destroy the result
        // is empty.
        return adapterManager?.adapters?.keys?.toList() ?: emptyList()
    }

    /**
     * 获取指定名称的适配器
     *
     * @param name 适配器名称
     * @return 适配器实例，如果不存在返回null
     */
    fun getAdapter(name: AdapterName): AnalyticsAdapter? {
        return adapterManager?.adapters?.get(name)
    }

    /**
     * 获取已初始化的适配器数量
     *
     * @return 已初始化的适配器数量
     */
    fun getInitializedAdapterCount(): Int {
        // Counts only adapters whose own isInitialized returns true. Until the Firebase coroutine
        // adds its adapter, BISDK is the only one that can be counted.
        val manager = adapterManager ?: return 0
        return manager.adapters.values.count { it.isInitialized() }
    }

    /**
     * 配置初始化完成回调处理
     * 当异步配置初始化完成后调用
     *
     * @param context 应用上下文
     * @param config 基础配置集合，如果初始化失败则为 null
     */
    private fun onConfigReady(context: Application, config: BaseConfigCollection?) {
        // A null config means BaseConfigManager's asynchronous load failed. The SDK then stays
        // uninitialized, and later tracking calls are skipped.
        if (config == null) {
            OpLogUtil.e(TAG, "分析 SDK 初始化失败：配置初始化失败")
            return
        }

        // 配置初始化成功后，继续初始化分析SDK
        val adapterConfig = AnalyticsConfigReader.readConfig(context)
        // The adapter config is read again from AnalyticsConfigReader; the callback argument is
        // only checked for null. If the reader still returns null, setup stops here.
        if (adapterConfig == null) {
            OpLogUtil.e(TAG, "分析 SDK 初始化失败：配置初始化后仍无法读取配置")
            return
        }

        OpLogUtil.d(TAG, "配置初始化完成，继续初始化 SDK")

        // 打印配置信息
        if (adapterConfig.enableDebug) {
            OpLogUtil.d(TAG, "配置读取成功: ${GsonUtil.prettyGson.toJson(adapterConfig)}")
        }
        // 验证基本配置
        if (adapterConfig.baseUrl.isEmpty()) {
            OpLogUtil.e(TAG, "分析 SDK 初始化失败：baseUrl 为空")
            return
        }

        OpLogUtil.d(TAG, "配置验证通过，开始初始化适配器...")

        // These checks repeat those in initialize(context), so both paths reach the same
        // config-taking overload. Its initialized guard turns a second arrival into a logged
        // no-op.
        initialize(context, adapterConfig)
    }

    /**
     * 初始化SDK
     */
    fun initialize(context: Application) {
        OpLogUtil.d(TAG, "开始初始化 OPAnalyticsSDK")

        try {
            // 读取配置
            OpLogUtil.d(TAG, "读取分析配置...")
            // A null result means the config is not loaded yet, not that loading failed, so it
            // leads to the deferred path below.
            val config = AnalyticsConfigReader.readConfig(context)

            if (config == null) {
                OpLogUtil.w(TAG, "配置未初始化，将在后台异步等待配置初始化完成")
                // 配置未初始化时，异步等待配置初始化完成后再继续初始化分析SDK
                BaseConfigManager.initializeAsync(context) { initializedConfig ->
                    onConfigReady(context, initializedConfig)
                }
                // Returns at once and leaves the SDK uninitialized until onConfigReady runs.
                // Events sent before then are dropped by the initialized checks.
                return
            }


            // 打印配置信息
            if (config.enableDebug) {
                OpLogUtil.d(TAG, "配置读取成功: ${GsonUtil.prettyGson.toJson(config)}")
            }
            // 验证基本配置
            if (config.baseUrl.isEmpty()) {
                // An empty baseUrl stops setup before any adapter, handler or reporter is created.
                OpLogUtil.e(TAG, " 分析 SDK 初始化失败：baseUrl 为空")
                return
            }

            OpLogUtil.d(TAG, "配置验证通过，开始初始化适配器...")


            // 配置和初始化
            initialize(context, config)

        } catch (e: Exception) {
            OpLogUtil.e(TAG, "分析 SDK 初始化过程中发生异常", e)
            e.printStackTrace()
        }
    }

    /**
     * 初始化SDK并注册适配器
     *
     * @param context 应用上下文
     * @param config SDK配置
     */
    fun initialize(context: Application, config: AdapterConfig) {
        // Both initialize(context) and onConfigReady reach this guard. Because initialized is set
        // only after BISDK setup succeeds, a call that threw earlier leaves it false, so a later
        // call runs the whole setup again.
        if (initialized) {
            OpLogUtil.w(TAG, "BISDKAnalytics already initialized")
            return
        }

        try {
            val startTime = System.currentTimeMillis()
            OpLogUtil.d(TAG, " 启动初始化 BISDKAnalytics ”time = $startTime")
            // Read first because OpSDKUtil.initSDKUtil on the next line takes this same flag.
            debugMode = config.enableDebug

            // 初始化基础配置
            OpSDKUtil.initSDKUtil(context, debugMode)
            OpSPUtils.getInstance().init()

            application = context
            // 获取或创建适配器管理器
            adapterManager = AnalyticsAdapterManager.getInstance()

            // 创建并注册 BIS 适配器
            val bisAdapter = BisAnalyticsAdapter()
            // The BIS adapter is configured, given the Application and started, in that order,
            // before it is registered under BISDK.
            bisAdapter.initialize(config)
            bisAdapter.setApplication(context)
            bisAdapter.start()
            // 添加到管理器
            adapterManager?.addAdapter(AdapterName.BISDK, bisAdapter)
            defaultAdapter = bisAdapter

            // 注册方法处理器
            registerMethodHandler(context)

            // 注册事件上报器
            EventReporterRegistry.register(this)

            // The flag turns true before Firebase is ready. Firebase-targeted calls made in the
            // meantime go through a manager that has no FIREBASE adapter yet.
            initialized = true

            // 异步初始化 Firebase 适配器
            val firebaseAdapter = FirebaseAnalyticsAdapter()
            firebaseAdapter.context = context
            if (applicationScope == null) {
                // Created only when null and reused otherwise. SupervisorJob keeps one failed
                // child from cancelling the whole scope.
                applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            }
            applicationScope?.launch {
                try {
                    // Runs on Dispatchers.IO so the caller is not blocked. If it throws, the error
                    // is logged below and the adapter is never added to the manager.
                    firebaseAdapter.initialize(config)

                    withContext(Dispatchers.Main) {
                        // Adding FIREBASE to the manager is switched to the main dispatcher, so
                        // the manager is changed on the main thread, not the IO worker.
                        adapterManager?.addAdapter(AdapterName.FIREBASE, firebaseAdapter)
                        OpLogUtil.d(TAG, "Firebase 适配器初始化完成")
                    }
                } catch (e: Exception) {
                    OpLogUtil.e(TAG, "Firebase 适配器初始化失败", e)
                }
            }

            OpLogUtil.d(TAG, "BISDKAnalytics 初始化完成，耗时：${System.currentTimeMillis() - startTime} ms")
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "Failed to initialize BISDKAnalytics", e)
        }
    }

    /**
     * 注册方法处理器
     *
     * @param application 应用上下文
     * @return 方法处理器
     */
    fun registerMethodHandler(application: Application): MethodHandler {
        // The handler is returned as well as registered. destroy later unregisters the name
        // "analytics" from BaseCommonApi.
        val handler = AnalyticsMethodHandler()
        handler.setContext(application)
        BaseCommonApi.registerHandler(handler)
        return handler
    }

    /**
     * 发送事件（统一方法）
     *
     * @param eventName 事件名称
     * @param eventParams 事件参数
     */
    override fun reportAdEvent(eventName: String, eventParams: Map<String, Any>) {
        // Tracking runs before the debug log, so the log is printed even when tracking was skipped
        // for an empty name or an uninitialized SDK.
        trackADEvent(eventName, eventParams)
        if (debugMode) {
            val json = GsonUtil.prettyGson.toJson(eventParams)
            OpLogUtil.d(TAG, "trackAdEvent: ->  $eventName  \n trackAdEvent: ->  $eventParams\njson :  -> \n $json")
        }
    }

    override fun reportEvent(eventName: String, eventParams: Map<String, String>) {
        trackEvent(eventName, eventParams)
        if (debugMode) {
            val json = GsonUtil.prettyGson.toJson(eventParams)
            OpLogUtil.d(TAG, "trackEvent: ->  $eventName  \n trackEvent: ->  $eventParams\njson :  -> \n $json")
        }
    }

    /**
     * 发送广告事件
     *
     * @param eventName 事件名称
     * @param eventParams 事件参数,可空
     */
    fun trackADEvent(eventName: String, eventParams: Map<String, Any> = emptyMap()) {
        // Unlike the Firebase and AppsFlyer paths, this path checks initialized later, inside
        // sendEvent.
        if (eventName.isEmpty()) {
            OpLogUtil.e("eventName cannot be empty")
            return
        }
        // 广告事件类型
        sendEvent(eventName, 103, eventParams)
    }

    /**
     * 发送事件到 AppsFlyer
     *
     * @param eventName 事件名称
     * @param eventParams 事件参数
     */
    override fun trackAdAppsFlyerEvent(eventName: String, eventParams: Map<String, Any>) {
        // This EventReporter entry delegates with no checks of its own; trackAppsFlyerEvent does
        // the validation.
        trackAppsFlyerEvent(eventName, eventParams)
    }

    override fun trackAdFirebaseEvent(
        eventName: String,
        eventParams: Map<String, Any>
    ) {
        // Delegates like the AppsFlyer entry above; trackFirebaseEvent does the initialized and
        // empty-name checks.
        trackFirebaseEvent(eventName, eventParams)
    }

    /**
     * 发送事件
     *
     * @param eventName 事件名称
     * @param eventParams 事件参数,可空
     */
    fun trackAppsFlyerEvent(eventName: String, eventParams: Map<String, Any> = emptyMap()) {
        // AppsFlyer events go to UserAnalyticsSDK, not to the adapter manager, but they are still
        // dropped until this SDK is initialized.
        if (!initialized) {
            OpLogUtil.w(TAG, "BISDKAnalytics not initialized, skipping AppsFlyer event: $eventName")
            return
        }

        if (eventName.isEmpty()) {
            OpLogUtil.e("eventName cannot be empty")
            return
        }

        try {
            UserAnalyticsSDK.trackEvent(eventName, eventParams)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to track AppsFlyer event: $eventName", e)
        }
    }

    /**
     * 发送事件
     *
     * @param eventName 事件名称
     * @param eventParams 事件参数,可空
     */
    fun trackEvent(eventName: String, eventParams: Map<String, String> = emptyMap()) {
        if (eventName.isEmpty()) {
            OpLogUtil.e("eventName cannot be empty")
            return
        }
        OpLogUtil.d(TAG, "发送事件: $eventName")
        // 普通事件类型
        sendEvent(eventName, 102, eventParams)
    }

    /**
     * 发送事件到 Firebase
     *
     * @param eventName 事件名称
     * @param eventParams 事件参数
     */
    fun trackFirebaseEvent(eventName: String, eventParams: Map<String, Any> = emptyMap()) {
        if (!initialized) {
            OpLogUtil.w(TAG, "BISDKAnalytics not initialized, skipping Firebase event: $eventName")
            return
        }

        if (eventName.isEmpty()) {
            OpLogUtil.e("eventName cannot be empty")
            return
        }

        try {
            adapterManager?.let {
                // Uses type 102, the same number trackEvent uses, but sends only to the FIREBASE
                // adapter. If the manager is null, the event is dropped without a log.
                it.trackEvent(eventName, 102, eventParams, AdapterName.FIREBASE)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to track Firebase event: $eventName", e)
        }
    }

    /**
     * 发送事件到所有平台（BIS、Firebase、AppsFlyer）
     *
     * @param eventName 事件名称
     * @param eventParams 事件参数
     */
    fun trackPlatformEvents(eventName: String, eventParams: Map<String, Any> = emptyMap()) {
        if (!initialized) {
            OpLogUtil.w(TAG, "BISDKAnalytics not initialized, skipping platform event: $eventName")
            return
        }

        if (eventName.isEmpty()) {
            OpLogUtil.e("eventName cannot be empty")
            return
        }

        try {
            adapterManager?.let {
                // 同时发送到 BIS 和 Firebase
                val platforms = listOf(AdapterName.BISDK, AdapterName.FIREBASE)
                // Both target names go to FilteredEventTracker along with the manager.
                // trackAppsFlyerEvent runs after it in the same try, so if track() throws,
                // AppsFlyer is skipped.
                FilteredEventTracker(it, platforms, eventName, eventParams).track()
            }
            // 发送到 AppsFlyer
            trackAppsFlyerEvent(eventName, eventParams)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to track platform event: $eventName", e)
        }
    }

    /**
     * 发送事件（统一方法）
     *
     * @param eventName 事件名称
     * @param eventType 事件类型
     * @param eventParams 事件参数
     */
    private fun sendEvent(eventName: String, eventType: Int, eventParams: Map<String, Any>) {
        OpLogUtil.d(TAG, "发送事件: $eventName")
        if (!initialized) {
            OpLogUtil.w(TAG, "BISDKAnalytics not initialized, skipping event: $eventName")
            return
        }
        try {
            // Always sends to BISDK only. The caller picks eventType: trackADEvent passes 103 and
            // trackEvent passes 102.
            adapterManager?.trackEvent(
                eventName,
                eventType,
                eventParams,
                AdapterName.BISDK
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to track event: $eventName", e)
        }
    }

    /**
     * 设置会话ID
     */
    @Deprecated(message = "仅供测试用")
    fun setSessionId() {
        if (!initialized) {
            OpLogUtil.w(TAG, "BISDKAnalytics not initialized, skipping setSessionId")
            return
        }
        // Runs only when the config's enableDebug was true. Otherwise it logs and returns.
        if (!debugMode) {
            OpLogUtil.d(" 正式不可调用此方法")
            return
        }
        try {
            // Takes no id. It asks the manager to start sessions.
            adapterManager?.startSessions()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to set session ID", e)
        }
    }


    /**
     * 设置用户属性
     *
     * @param userProperties 用户属性
     */
    fun setUserProperties(userProperties: Map<String, Any>) {
        if (!initialized) {
            OpLogUtil.w(TAG, "BISDKAnalytics not initialized, skipping setUserProperties")
            return
        }

        // An empty map is rejected with an error log and is never passed on.
        if (userProperties.isEmpty()) {
            OpLogUtil.e("userProperties cannot be empty")
            return
        }

        try {
            // User properties go to the manager as a whole. Events, by contrast, name a single
            // target adapter.
            adapterManager?.setUserProperties(userProperties)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to set user properties", e)
        }
    }

    /**
     * 注册自定义适配器
     *
     * @param adapterName 适配器名称
     * @param adapter 适配器实例
     * @param config SDK配置
     */
    fun registerAdapter(adapterName: AdapterName, adapter: AnalyticsAdapter, config: AdapterConfig) {
        if (!initialized) {
            OpLogUtil.w(TAG, "BISDKAnalytics not initialized, skipping adapter registration: $adapterName")
            return
        }

        OpLogUtil.d(TAG, "Registering adapter: $adapterName")

        try {
            // The adapter is initialized before it is added, so if initialize throws, it never
            // enters the manager.
            adapter.initialize(config)
            adapterManager?.addAdapter(adapterName, adapter)
            OpLogUtil.d(TAG, "Registered adapter: $adapterName")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to register adapter: $adapterName", e)
        }
    }

    /**
     * 移除适配器
     *
     * @param name 适配器名称
     */
    fun removeAdapter(name: AdapterName) {
        // Has no initialized check. Before initialization or after destroy, the null manager makes
        // this a no-op.
        adapterManager?.removeAdapter(name)
    }

    /**
     * 销毁SDK
     * 清理所有适配器和资源
     */
    fun destroy() {
        // Returns early when not initialized, so a second destroy call does nothing.
        if (!initialized) {
            return
        }

        try {
            // 销毁所有适配器
            adapterManager?.destroyAll()
            // References are dropped after destroyAll, so the getters return empty results and a
            // later initialize fetches the manager instance again.
            adapterManager = null
            defaultAdapter = null

            // 销毁全局事件参数
            try {
                GlobalEventParam.getInstance().destroy()
            } catch (e: Exception) {
                OpLogUtil.e(TAG, "Failed to destroy GlobalEventParam", e)
            }

            // 清理应用级协程作用域
            try {
                if (applicationScope == null) {
                    applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
                }
                applicationScope?.cancel()
                applicationScope = null
            } catch (e: Exception) {
                OpLogUtil.e(TAG, "Failed to cancel applicationScope", e)
            }

            // 清理应用引用
            application = null

            // Cleared before the handler and reporter are unregistered, so tracking calls that
            // arrive during teardown are already skipped.
            initialized = false

            // 销毁方法处理器
            BaseCommonApi.unregisterHandler("analytics")
            // 取消注册事件上报器
            EventReporterRegistry.unregister()
            OpLogUtil.d(TAG, "Destroyed successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to destroy", e)
        }
    }

    fun openAppInGooglePlay() {
        // Passes the stored Application, which is null before initialization and after destroy.
        DeviceUtils.openAppInGooglePlay(context =  application)
    }
}
