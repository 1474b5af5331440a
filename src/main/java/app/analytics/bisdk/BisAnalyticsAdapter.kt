/*
 * Connects OPAnalyticsSDK's adapter interface to BISDKFacade. Calls must come in this order:
 * setApplication, then initialize (which only stores the config), then start, which checks inputs,
 * initializes the facade, sets up the SystemEventCollector singleton and its session, and launches
 * BisInitTask. Caller events and collector events share one path: trackEvent launches an
 * EventTrackJob on the IO scope, and collector callbacks reach trackEvent through
 * SystemEventReportJob. destroy cancels the scope, tears down the collector, then the facade, and
 * clears all state.
 */
package app.analytics.bisdk

import android.app.Application
import app.abtest.BISDKFacade
import app.tracking.SystemEventCollector
import com.game.opsdk.analytic.core.OPAnalyticsSDK
import com.game.opsdk.analytic.core.adapter.AdapterConfig
import com.game.opsdk.analytic.core.adapter.AnalyticsAdapter
import com.game.opsdk.analytic.core.config.BISDKConfig
import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * BISDK 分析适配器
 * <p>
 * 运营 SDK 与 BISDK 的集成层
 * 实现 AnalyticsAdapter 接口以接入 OPAnalyticsSDK
 * </p>
 */
class BisAnalyticsAdapter : AnalyticsAdapter {
    /**
     * Set through setApplication before start; start returns at the first check while it is null.
     */
    private var application: Application? = null

    /**
     * destroy sets application back to null, so this must be called again before a later start.
     */
    fun setApplication(application: Application) {
        this.application = application
    }
    /**
     * Set by initialize and cleared by destroy; it gates every public call except start and
     * destroy, and it does not show whether start succeeded.
     */
    private var initialized = false
    private var config: AdapterConfig? = null
    /**
     * Filled by start from the collector singleton; startSession and destroy read it, and destroy
     * clears it.
     */
    private var systemEventCollector: SystemEventCollector? = null
    /**
     * The scope is created once; destroy cancels it, and a cancelled scope does not run newly
     * launched blocks.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * 初始化适配器
     * <p>
     * 保存配置并标记为已初始化
     * </p>
     *
     * @param config 适配器配置
     */
    override fun initialize(config: AdapterConfig) {
        // initialize only stores config and sets the flag; the BISDK client itself is started by
        // start.
        this.config = config
        // Once this is set, trackEvent and the other gated calls accept input even if start has
        // not yet run.
        initialized = true
        
        OpLogUtil.d("BISDKAdapter", "BISDKAdapter initialized")
        OpLogUtil.d("BISDKAdapter", "Config: $config")

    }

    /**
     * 初始化 BISDK 客户端与系统事件收集器
     */
    fun start(){

        if (this.application == null) {
            OpLogUtil.e("BISDKAdapter", " BISDK 初始化失败：Context 为空")
            return
        }

        if (config == null) {
            OpLogUtil.e("BISDKAdapter", " BISDK 初始化失败：Config 为空")
            return
        }

        // The !! operators are needed because config is a mutable property, which Kotlin will not
        // smart-cast after the null check above.
        OpLogUtil.d("BISDKAdapter", " 配置信息: baseUrl=${config!!.baseUrl}, appId=${config!!.appId}, enableDebug=${config!!.enableDebug}")

        try {
            // An empty baseUrl stops start; an empty appId below only logs a warning and setup
            // continues.
            if (config!!.baseUrl.isEmpty()) {
                OpLogUtil.e("BISDKAdapter", " BISDK 初始化失败：baseUrl 为空")
                return
            }

            if (config!!.appId.isEmpty()) {
                OpLogUtil.w("BISDKAdapter", "BISDK 初始化警告：appId 为空")
            }

            // 步骤 1: 使用 Adapter config 构建 BISDK config
            val bisdkConfig = BISDKConfig(adapterConfig = config!!)

            // 步骤 2: 初始化 BISDK 门面工具类
            OpLogUtil.d("BISDKAdapter", "调用 BISHKEK.initializeBISDK()")
            BISDKFacade.initialize(application!!, bisdkConfig)

            // 步骤 3: 验证初始化是否成功
            // 通过检查是否能获取 instance 来验证初始化状态
            OpLogUtil.d("BISDKAdapter", "验证 BISDK 初始化状态...")
            // A null instance after initialize means the facade has no client, so start returns
            // before any collector or session setup.
            val instance = BISDKFacade.instance
            if (instance == null) {
                OpLogUtil.e("BISDKAdapter", " 可能的原因：1) baseUrl 为空 2) 初始化过程中发生异常 3) BISDKClient.getInstance() 返回 null")
                return
            }
            // 通过尝试调用一个简单的方法来验证 instance 是否可用
            // 例如：getPendingEventCount() 可以验证 instance 是否可用
            OpLogUtil.d("BISDKAdapter", " BISDK 初始化成功：isInitialized() = true")
            try {
                // This is only a probe: the count is logged, and an exception here is logged
                // without stopping start.
                val pendingCount = BISDKFacade.getPendingEventCount()
                OpLogUtil.d("BISDKAdapter", "BISDK 初始化验证通过：待上报事件数 = $pendingCount")
            } catch (e1: IllegalStateException) {
                OpLogUtil.e("BISDKAdapter", "BISDK 初始化验证失败：getPendingEventCount() 抛出异常", e1)
            } catch (e1: Exception) {
                OpLogUtil.w("BISDKAdapter", " BISDK 初始化验证警告：getPendingEventCount() 异常", e1)
            }

            // 步骤 4: 初始化系统事件收集器
            OpLogUtil.d("BISDKAdapter", "📦 开始异步初始化系统事件收集器...")

            // destroy resets this singleton, so a start after destroy gets a new collector.
            val collector = SystemEventCollector.getInstance()
            systemEventCollector = collector

            // The cast throws if applicationContext is not an Application; the outer catch then
            // logs it and the rest of start is skipped. The callback passes each collector event
            // to onSystemEvent with an unchecked cast of its params to a mutable map.
            collector.initialize(application!!.applicationContext as Application) { eventName, eventParams ->
                @Suppress("UNCHECKED_CAST")
                onSystemEvent(this@BisAnalyticsAdapter,eventName,eventParams as MutableMap<String, Any>)
            }
            OpLogUtil.d("BISDKAdapter", "确保会话已初始化...")
            val engagementTracker = systemEventCollector?.engagementTracker
            // 如果 session 未初始化，立即初始化
            if (engagementTracker != null) {
                // A new session is started only when the tracker has no sessionId, so an existing
                // session is kept.
                if (engagementTracker.sessionId == null) {
                    OpLogUtil.d("SessionManager", "Session not initialized, starting new session")
                    engagementTracker.startNewSession()
                }
            }
            OpLogUtil.d("BISDKAdapter", "会话初始化完成")
            try {
                // When the tracker calls this back, autoCleanup destroys OPAnalyticsSDK; a failure
                // while setting the callback only logs a warning.
                systemEventCollector?.engagementTracker?.setAutoCleanupCallback{
                    autoCleanup()
                }
                OpLogUtil.d("BISDKAdapter", "自动清理回调设置完成")
                OpLogUtil.d("BISDKAdapter", "UploadManager 生命周期回调已通过 SystemEventCollector 注册")
            } catch (e: java.lang.Exception) {
                OpLogUtil.w("BISDKAdapter", "设置自动清理回调失败", e)
                // 不影响 BISDK 初始化流程，继续执行
            }

            OpLogUtil.d("BISDKAdapter", "BISDK 客户端初始化完成（系统事件收集器将在后台异步初始化）")
            // BisInitTask runs on the IO scope as the last step, so start returns before that task
            // finishes.
            scope.launch(Dispatchers.IO) {
                BisInitTask().execute()
            }
        } catch (e: Exception) {
            // 捕获初始化过程中的异常，避免崩溃
            OpLogUtil.e("BISDKAdapter", " BISDK 初始化过程中发生异常", e)
            // Any exception in start is logged and swallowed, and fields already set, such as
            // systemEventCollector, keep their values.
            e.printStackTrace()
        }

    }

    /**
     * 追踪事件
     * <p>
     * 调用 BISDK 的事件追踪方法
     * </p>
     *
     * @param eventName 事件名称
     * @param eventType 事件类型
     * @param eventParams 事件参数
     */
    override fun trackEvent(
        eventName: String,
        eventType: Int,
        eventParams: Map<String, Any>
    ) {
        if (!initialized) {
            OpLogUtil.w("BISDKAdapter", "Adapter not initialized")
            return
        }
        
        scope.launch(Dispatchers.IO) {
            // toMutableMap makes a new map, so changes the caller makes after this call do not
            // reach the queued job.
            EventTrackJob(eventName, eventType, eventParams.toMutableMap()).execute()
        }
    }

    /**
     * 设置用户属性
     * <p>
     * 调用 BISDK 的用户属性设置方法
     * </p>
     *
     * @param userProperties 用户属性
     */
    override fun setUserProperties(userProperties: Map<String, Any>) {
        if (!initialized) {
            OpLogUtil.w("BISDKAdapter", "Adapter not initialized")
            return
        }
        
        // Unlike trackEvent, this calls the facade directly on the caller's thread.
        BISDKFacade.setUserProperties(userProperties)

        OpLogUtil.d("BISDKAdapter", "Setting user properties to BISDK: $userProperties")
    }

    /**
     * 开始会话
     * <p>
     * 开启会话跟踪器的测试模式
     * </p>
     *
     * @param sessionId 会话 ID
     */
    override fun startSession(sessionId: String?) {
        if (!initialized) {
            OpLogUtil.w("BISDKAdapter", "Adapter not initialized")
            return
        }
        OpLogUtil.d("BISDKAdapter", "set session on BISDK")
        try {
            // The sessionId argument is not used; the only effect is setting testMode on the
            // tracker when start has created one.
            val engagementTracker = systemEventCollector?.engagementTracker
            if (engagementTracker != null) {
                OpLogUtil.d("测试环境测试模式已开启")
                engagementTracker.testMode = true
            }
            OpLogUtil.d("BISDKAdapter", "Session started on BISDK successfully: ")
        } catch (e: Exception) {
            OpLogUtil.e("BISDKAdapter", "Failed to start session on BISDK: ", e)
        }
    }

    /**
     * 结束会话
     * <p>
     * 检查 BISDK 状态并记录会话结束
     * </p>
     */
    override fun endSession() {
        if (!initialized) {
            OpLogUtil.w("BISDKAdapter", "Adapter not initialized")
            return
        }
        
        OpLogUtil.d("BISDKAdapter", "Ending session on BISDK")

        try {
            // 检查 BISDK 是否已初始化
            if (BISDKFacade.instance == null) {
                OpLogUtil.w("BISHKEK", "BISDK not initialized, skipping endSession")
            }

            OpLogUtil.d("BISDKAdapter", "Session ended on BISDK successfully")
        } catch (e: Exception) {
            OpLogUtil.e("BISDKAdapter", "Failed to end session on BISDK", e)
        }
    }

    /**
     * 刷新事件
     * <p>
     * 在后台协程中刷新事件
     * </p>
     */
    override fun flush() {
        if (!initialized) {
            OpLogUtil.w("BISDKAdapter", "Adapter not initialized")
            return
        }
        
        scope.launch() {
            BisFlushTask().execute()
        }
    }

    /**
     * 销毁适配器
     * <p>
     * 调用 BISDK 的销毁方法
     * </p>
     */
    override fun destroy() {
        OpLogUtil.d("BISDKAdapter", "Destroying BISDK adapter")
        
        try {

            try {
                // The scope is cancelled first, so pending jobs of this adapter stop before the
                // collector and the facade are torn down.
                scope.cancel()
            } catch (e: Exception) {
                OpLogUtil.e("BISDKAdapter", "Failed to cancel scope", e)
            }

            // 先销毁系统事件收集器（避免在 BISDK 销毁后触发回调）
            val collector = systemEventCollector
            if (collector != null) {
                // Collector teardown order: stop the heartbeat, destroy the tracker, clear its
                // references, cancel its own scope, then reset the singleton.
                collector.stopHeartbeat()
                
                val engagementTracker = collector.engagementTracker
                if (engagementTracker != null) {
                    engagementTracker.destroy()
                }
                collector.engagementTracker = null

                // 清空引用
                collector.eventReporter = null
                collector.scope.cancel()
                // Resetting the singleton means the next start gets a new collector instead
                // of this cancelled one.
                SystemEventCollector.resetInstance()
                OpLogUtil.d("SystemEventCollector", "SystemEventCollector destroyed")
            }

            // 然后销毁 BISDK
            BISDKFacade.destroy()
            OpLogUtil.d("BISDKAdapter", "BISDK and system event collector destroyed successfully")
        } catch (e: Exception) {
            OpLogUtil.e("BISDKAdapter", "Failed to destroy BISDK", e)
        }

        // These fields are cleared even if teardown threw, so a restart needs setApplication,
        // initialize and start again.
        initialized = false
        config = null
        application = null
        systemEventCollector = null
    }

    /**
     * 设置用户 ID
     * <p>
     * 检查 BISDK 状态并记录用户 ID
     * </p>
     *
     * @param userId 用户 ID
     */
    override fun setUserId(userId: String?) {
        if (!initialized) {
            OpLogUtil.w("BISDKAdapter", "Adapter not initialized")
            return
        }
        
        OpLogUtil.d("BISDKAdapter", "Setting user ID to BISDK: $userId")

        // userId is only logged; it is not passed to the facade.
        try {
            // 检查 BISDK 是否已初始化
            if (BISDKFacade.instance == null) {
                OpLogUtil.w("BISHKEK", "BISDK not initialized, skipping setUserId")
            }
        } catch (e: Exception) {
            OpLogUtil.w("BISHKEK", "Failed to set user ID", e)
        }
        OpLogUtil.d("BISDKAdapter", "User ID set to BISDK successfully: $userId")
    }

    /**
     * 检查适配器是否已初始化
     *
     * @return true 如果已初始化，false 如果未初始化
     */
    override fun isInitialized(): Boolean {
        return initialized
    }

    /**
     * Invoked through the tracker's auto-cleanup callback set up in start; exceptions from
     * OPAnalyticsSDK.destroy are logged and not rethrown.
     */
    private fun autoCleanup(){
        try {
            OpLogUtil.d("BISDKAdapter", "Auto cleanup triggered: all activities destroyed")
            OPAnalyticsSDK.destroy()
        } catch (e: Exception){
            OpLogUtil.e("BISDKAdapter","Failed to auto cleanup OPAnalyticsSDK",e)
        }
    }

    /**
     * adapter is always this instance. Each system event takes two coroutine hops, this launch and
     * then the one in trackEvent, and it is dropped there if initialized is false.
     */
    private fun onSystemEvent(
        adapter: BisAnalyticsAdapter,
        eventName: String,
        eventParams: MutableMap<String, Any>,
    ){
        scope.launch() {
            SystemEventReportJob(adapter, eventName, eventParams).execute()
        }
    }

}
