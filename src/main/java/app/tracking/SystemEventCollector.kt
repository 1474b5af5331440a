/*
 * Collects lifecycle and custom events through a process-wide singleton: initialize stores the
 * reporter callback, hooks background and foreground handlers into the SessionManager singleton
 * and starts a coroutine heartbeat. The heartbeat ticks every 10 seconds. On each 18th tick it
 * passes the elapsed clock time to trackAppEngagement, then opens a new window. Backgrounding
 * flushes a partial window via stopHeartbeat and notifies the upload manager; foregrounding
 * restarts the heartbeat and notifies it again. heartbeatCount and heartbeatStartTime are shared
 * between the heartbeat coroutine and the lifecycle callbacks.
 */
package app.tracking

import android.app.Application
import app.abtest.BISDKFacade
import app.analytics.session.SessionManager
import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 系统事件收集器
 * 
 * 用于收集应用的生命周期事件和自定义事件
 * 该类是系统事件收集的入口点，负责：
 * - 初始化应用生命周期监听
 * - 管理心跳定时器（每180s上报一次）
 * - 处理前后台切换事件
 * - 上报系统事件
 * 
 * 心跳机制：
 * - 应用启动后，每10秒执行一次检查
 * - 每次循环累加1次，当累加到18次（180秒）时，调用 trackAppEngagement 上报
 * - 上报后，状态立即重置，开始下一个18次的周期
 * - 应用切换到后台时，立即上报已累积的交互时长
 * - 应用返回前台时，重新启动心跳
 */
class SystemEventCollector {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope; Dispatchers.IO keeps the
     * heartbeat loop off the main thread.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var heartbeatJob: Job? = null
    private var heartbeatCount = 0
    private var heartbeatStartTime: Long = 0L
    /**
     * Null until initialize runs, so an event passed to reportEvent before then is dropped.
     */
    internal var eventReporter: ((String, Map<*, *>) -> Unit)? = null
    internal var engagementTracker: SessionManager? = null

    /**
     * 初始化系统事件收集
     * @param application Application实例
     * @param eventReporter 事件上报回调函数，当需要上报系统事件时调用此函数将事件数据传递给外部处理（如发送到分析平台）
     */
    fun initialize(
        application: Application,
        eventReporter: (eventName: String, params: Map<*, *>) -> Unit
    ) {
        this.eventReporter = eventReporter

        // 初始化应用生命周期追踪器
        engagementTracker = SessionManager.getInstance()
        // The lambdas route session events through reportEvent and lifecycle changes to the
        // handlers that stop and restart the heartbeat started below.
        engagementTracker?.initialize(
            application = application,
            eventCallback = { eventName: String, eventParams: Map<String, Any?> ->
                reportEvent(eventName, eventParams)
            },
            backgroundCallback = {
                handleBackground()
            },
            foregroundCallback = {
                handleForeground()
            }
        )

        // 启动心跳定时器（每10秒检查一次，累计18次后上报，即180秒）
        startHeartbeat()

        OpLogUtil.d(TAG, "SystemEventCollector initialized")
    }

    /**
     * 停止心跳定时器
     * 应用进入后台时调用
     * 注意：如果有累计的交互时长，会先上报后再停止
     */
    fun stopHeartbeat() {
        // 在停止前，如果有累计交互时长，先上报一次（避免后台时长未上报）
        if (heartbeatCount > 0) {
            // Example: backgrounding 95 s into a window gives about 95000 ms with 9 heartbeats
            // logged; the clock, not the count, measures the partial tick.
            val durationMs = System.currentTimeMillis() - heartbeatStartTime
            engagementTracker?.trackAppEngagement(durationMs)
            OpLogUtil.d(TAG, "Reported app engagement on background: ${durationMs}ms (${heartbeatCount} heartbeats = ${durationMs / 1000}s)")
            heartbeatCount = 0
            heartbeatStartTime = System.currentTimeMillis()
        }
        // Nulling the job lets startHeartbeat's isActive guard pass on the next foreground.
        heartbeatJob?.cancel()
        heartbeatJob = null
        heartbeatCount = 0
        heartbeatStartTime = System.currentTimeMillis()  // 重置开始时间
        OpLogUtil.d(TAG, "Heartbeat stopped")
        OpLogUtil.d(TAG, "App background, heartbeat stopped")
    }

    /**
     * 启动心跳定时器
     * 使用协程定时器，每10秒检查一次计数
     */
    private fun startHeartbeat() {
        // 如果已经启动，直接返回
        if (heartbeatJob?.isActive == true) {
            // Keeps initialize plus a foreground callback from running two loops that both
            // increment the count.
            OpLogUtil.d(TAG, "Heartbeat already running")
            return
        }

        // 重置计数和开始时间
        heartbeatCount = 0
        heartbeatStartTime = System.currentTimeMillis()
        
        // 启动协程定时器
        heartbeatJob = scope.launch {
            while (isActive) {
                // delay is cancellable, so cancel() ends the loop during the wait.
                delay(10000L)
                heartbeatCount++
                
                OpLogUtil.d(TAG, "心跳次数: $heartbeatCount (${heartbeatCount * 10000L / 1000}s)")

                // 当累加到18次时，上报本次周期的累计交互时间
                // 每到这个数值就上报一次，然后重置状态，开始下一个周期
                if (heartbeatCount >= 18) {
                    // Eighteen 10-second delays make the window at least 180 s; the reported value
                    // is the measured difference, e.g. 180400 ms if ticks ran late.
                    val currentTime = System.currentTimeMillis()
                    val durationMs = currentTime - heartbeatStartTime
                    engagementTracker?.trackAppEngagement(durationMs)
                    // 上报后立即重置，准备开始下一个周期
                    heartbeatCount = 0
                    heartbeatStartTime = System.currentTimeMillis()
                }
            }
        }
    }

    /**
     * 上报系统事件
     * @param eventName 事件名称
     * @param params 事件参数
     */
    fun reportEvent(eventName: String, params: Map<*, *>) {
        try {
            val paramsMap = params.toMutableMap()
            eventReporter?.invoke(eventName, paramsMap)
            OpLogUtil.d(TAG, "System event reported: $eventName")
        } catch (e: Exception) {
            // Exceptions from the callback are logged and not rethrown, so lifecycle handling
            // continues.
            OpLogUtil.e(TAG, "Failed to report system event: $eventName", e)
        }
    }

    companion object {
        private const val TAG = "SystemEventCollector"

        // 单例实现
        @Volatile
        private var instance: SystemEventCollector? = null

        /**
         * 获取单例实例
         */
        @JvmStatic
        fun resetInstance() {
            // Only clears the reference; the next getInstance builds a new collector that needs
            // initialize again.
            instance = null
        }

        @JvmStatic
        fun getInstance(): SystemEventCollector {
            // The second null check inside synchronized stops two threads from each creating an
            // instance.
            return instance ?: synchronized(this) {
                instance ?: SystemEventCollector().also {
                    instance = it
                }
            }
        }
    }

    /**
     * 处理应用进入后台
     */
    private fun handleBackground() {
        // 停止心跳定时器
        stopHeartbeat()

        // 通知UploadManager应用进入后台
        try {
            // When BISDKFacade.instance is null the upload manager is not notified.
            val sdk = BISDKFacade.instance
            sdk?.apply {
                uploadManager.inForeground = false

                // 触发上报
                uploadManager.onAppBackground()
            }
            OpLogUtil.d(TAG, "通知应用进入后台")
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "Failed to notify UploadManager on background", e)
        }
    }

    /**
     * 处理应用返回前台
     */
    private fun handleForeground() {
        // 在返回前台时重新启动心跳
        OpLogUtil.d(TAG, "App foreground, restarting heartbeat")
        // Runs before the upload manager is told; an already active job is kept.
        startHeartbeat()
        // 通知UploadManager应用回到前台
        try {
            val sdk = BISDKFacade.instance
            sdk?.apply {
                uploadManager.inForeground = true

                // 触发上报
                uploadManager.onAppForeground()
            }
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "Failed to notify UploadManager on foreground", e)
        }
    }
}
