/*
 * Derives app sessions and foreground engagement time from Activity lifecycle events and reports
 * analytics events, some through the injected eventCallback and some directly through
 * BISDKFacade.trackEvent. initialize stores the callbacks, loads the persisted session count and
 * registers lifecycle callbacks; after that, the onActivity* methods keep an atomic
 * started/stopped counter. When that counter goes from 0 to 1, onAppForeground runs, and when it
 * goes from 1 to 0, onAppBackground runs. On foreground entry a new session starts if none exists
 * or if the background gap reached the timeout. Foreground time slices are added to
 * totalEngagementMs on resume, on background and in trackAppEngagement. Most event paths first
 * check isBisdkInitialized and, if it fails, skip with a warning log.
 */
package app.analytics.session

import android.app.Activity
import android.app.Application
import app.abtest.AttributionManager
import app.abtest.BISDKFacade
import com.game.opsdk.utils.OpSPUtils
import com.game.opsdk.utils.log.OpLogUtil
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Session state is shared across lifecycle callbacks: counters are atomics, while fields such as
 * sessionId, backgroundTime and foregroundStartTime are plain vars.
 */
internal class SessionManager {


    /**
     * Null means no session exists yet; onAppForeground starts one in that case, and destroy sets
     * it back to null.
     */
    internal var sessionId: String? = null
    internal var sessionStartTime: Long = 0
    /**
     * Epoch millis of the last handled background; 0 means none since creation or destroy, which
     * skips both the timeout check and the touch_type "2" event.
     */
    private var backgroundTime: Long = 0
    /**
     * Start of the currently open foreground slice, with 0 meaning no slice is open; resume and
     * foreground open a slice, while background and trackAppEngagement close it into
     * totalEngagementMs.
     */
    private var foregroundStartTime: Long = 0
    /**
     * Receives session start, first screen, app start and engagement events; alive_touch and
     * alive_resume bypass it and go to BISDKFacade.trackEvent.
     */
    private var eventCallback: ((String, Map<String, Any?>) -> Unit)? = null
    private var backgroundCallback: (() -> Unit)? = null
    private var foregroundCallback: (() -> Unit)? = null
    private var cleanupCallback: (() -> Unit)? = null
    @Volatile
    private var autoCleanupEnabled = false
    
    /**
     * 前台Activity计数器 - 基于Activity生命周期
     */
    private val foregroundActivityCount = AtomicInteger(0)
    
    //用于管理当前存活的Activity
    private val activityStack = java.util.concurrent.CopyOnWriteArrayList<WeakReference<android.app.Activity>>()
    
    /**
     * 冷启动标识
     */
    private val isColdStart = AtomicBoolean(true)
    
    /**
     * Set by getAndSet in onAppForeground, so trackAppStart is entered at most once for this
     * object; destroy does not reset it or isColdStart.
     */
    private val appStartTracked = AtomicBoolean(false)

    /**
     * Stores first_screen_create_tracked, last_alive_resume_time and session_count, so these
     * values survive process restarts.
     */
    private val prefs = OpSPUtils.getInstance()
    
    /**
     * 会话累计计数器 - 用于记录总共的会话次数
     */
    internal val sessionCount = AtomicLong(0)
    
    /**
     * 会话累计停留时长（毫秒）
     * 新会话开始时 reset 为 0
     */
    internal val sessionEngagementMs = AtomicLong(0)
    
    /**
     * 总使用时长（毫秒）- 累计前台停留时间
     * 作为 snail_sys_app_engagement 的默认上报值
     * 新会话开始时 reset 为 0
     */
    private val totalEngagementMs = AtomicLong(0)
    
    /**
     * Shortens the session timeout from 30 to 3 minutes and the alive_resume interval from 60 to 3
     * minutes.
     */
    var testMode = false
    fun initialize(
        application: Application,
        eventCallback:(String, Map<String, Any?>) -> Unit,
        backgroundCallback: (() -> Unit)?,
        foregroundCallback: (() -> Unit)?
                   ){
        this.eventCallback = eventCallback
        this.backgroundCallback = backgroundCallback
        this.foregroundCallback = foregroundCallback

        // The count is loaded before lifecycle events can arrive, so the first startNewSession
        // continues from it; a stored 7 makes the next session #8.
        loadSessionCount()

        // Android delivers only lifecycle events that happen after registration, so activities
        // already created or started are not counted.
        application.registerActivityLifecycleCallbacks(
            SessionLifecycleCallbacks(this)
        )
        
        OpLogUtil.d("SessionManager", "SessionManager initialized")
    }
    
    
    /**
     * Holds the activity weakly, and sends the first screen create event only while the prefs flag
     * is still false.
     */
    fun onActivityCreated(activity: android.app.Activity) {
        //加入管理
        activityStack.add(WeakReference(activity))
        
        OpLogUtil.d("SessionManager", "Activity created: ${activity.javaClass.simpleName}, stack size: ${activityStack.size}")
        
        //检查首次界面创建事件是否已上报
        val firstCreateTracked = prefs.getBoolean("first_screen_create_tracked", false)
          
        // The flag is set to true both when the event is sent and when BISDK is not ready, so this
        // branch does its work at most once per stored prefs.
        if (!firstCreateTracked) {
            //再次检查，防止竞态条件
            if (prefs.getBoolean("first_screen_create_tracked", false)) {
                OpLogUtil.d("SessionManager", "First screen create already tracked, skipping")
                return
            }
            
            //检查BISDK是否已初始化，避免崩溃
            if (!isBisdkInitialized()) {
                OpLogUtil.w("SessionManager", "BISDK not initialized, skipping first screen create event")
                //标记为已上报，避免重复尝试
                prefs.putBoolean("first_screen_create_tracked", true)
                return
            }

            val params = mapOf(
                "screen_name" to activity.javaClass.simpleName,
                "is_first_create" to true
            )
            // Attribution fields go in first and params are merged over them, so params win on any
            // key clash; a null attribution id is sent as "".
            val enrichedParams = mutableMapOf<String, Any?>(
                "install_source" to AttributionManager.getInstance().installSource,
                "attribution_id" to (AttributionManager.getInstance().getAttributionId() ?: "")
            )
            enrichedParams.putAll(params)

            //标记为已上报，防止重复
            prefs.putBoolean("first_screen_create_tracked", true)

            // 通过回调发送事件
            eventCallback?.invoke("snail_sys_first_scr_create", enrichedParams)

        }
    }


    /**
     * Any existing reference to the same activity is removed before adding, so repeated
     * started/resumed calls keep one entry per activity.
     */
    fun onActivityStarted(activity: android.app.Activity) {
        //加入管理 , 添加进管理
        activityStack.removeAll { it.get() == activity }
        activityStack.add(WeakReference(activity))
        
        //使用原子操作，确保线程安全，然后判断是否为第一个启动的Activity
        val stateBefore = foregroundActivityCount.getAndIncrement()
        // getAndIncrement returns the prior value atomically, so of two overlapping starts only
        // one sees 0; for example 0→1 enters the foreground, while 1→2 only counts.
        val stateAfter = stateBefore + 1
        
        OpLogUtil.d("SessionManager", "Activity started: ${activity.javaClass.simpleName}, foregroundActivityCount: $stateAfter, stack size: ${activityStack.size}")
        
        //以第一个activity 是否启动
        if (stateBefore == 0 && stateAfter == 1) {
            OpLogUtil.d("SessionManager", "App entered foreground (first activity started)")
            onAppForeground()
        }
    }

    /**
     * Closes the open slice and reopens it at now, so switching activities adds time without
     * waiting for background; for example, a slice opened at 1000 and resumed at 1500 adds 500.
     */
    fun onActivityResumed(activity: android.app.Activity) {
        //加入管理
        activityStack.removeAll { it.get() == activity }
        activityStack.add(WeakReference(activity))

        val now = System.currentTimeMillis()
        if (foregroundStartTime > 0) {
            totalEngagementMs.addAndGet(now - foregroundStartTime)
        }
        foregroundStartTime = now
        // Runs on every resume; trackAliveResumeEvent itself decides whether the event is actually
        // sent.
        trackAliveResumeEvent()
    }
    
    /**
     * Activity销毁回调 - 防止内存泄漏和错误的自动清理
     * 注意：不在这里重置 foregroundActivityCount，因为：
     * 1. foregroundActivityCount 的减少由 onActivityStopped 负责
     * 2. Activity 切换时，旧 Activity 的 destroyed 可能晚于新 Activity 的 started
     * 3. 在 destroyed 中 reset 会导致状态不一致
     */
    fun onActivityDestroyed(activity: android.app.Activity) {
        //删除activity, 同时清理已回收的引用
        activityStack.removeAll { it.get() == activity }
        
        OpLogUtil.d("SessionManager", "Activity destroyed: ${activity.javaClass.simpleName}, stack size: ${activityStack.size}, foregroundActivityCount: ${foregroundActivityCount.get()}")
        
        // 清理弱引用列表（移除已被GC回收的引用）
        activityStack.removeAll { it.get() == null }
        
        //检查 : activityStack 不为空，说明有其他 Activity 还在（可能正在启动）
        if (activityStack.isNotEmpty()) {
            // Stopped but not destroyed activities still hold entries, so cleanup can run only
            // after every tracked activity is destroyed or collected.
            OpLogUtil.d("SessionManager", "Skipping auto cleanup: activityStack is not empty (size=${activityStack.size})")
            return
        }

        val currentCount = foregroundActivityCount.get()
        if (autoCleanupEnabled && currentCount == 0) {
            OpLogUtil.d("SessionManager", "All activities destroyed, triggering auto cleanup")
            // Exceptions from the cleanup callback are logged and swallowed so lifecycle dispatch
            // continues.
            try {
                cleanupCallback?.invoke()
            } catch (e: Exception) {
                OpLogUtil.e("SessionManager", "Failed to execute auto cleanup callback", e)
            }
        } else {
            // The else branch is also taken when autoCleanupEnabled is false; with a count of zero
            // that case is logged as unknown reason.
            val reason = if (currentCount > 0) {
                "foregroundActivityCount=$currentCount (Activity may be starting)"
            } else {
                "unknown reason"
            }
            OpLogUtil.d("SessionManager", "Skipping auto cleanup: $reason")
        }
    }

    fun onActivityStopped(activity: Activity) {
        //使用原子操作，确保线程安全，避免Activity切换时的竞态条件
        //和startActivity那里同理
        val stateBefore = foregroundActivityCount.getAndDecrement()
        // Mirrors onActivityStarted: only the caller that sees the transition 1→0 handles the
        // background.
        val stateAfter = stateBefore - 1
        
        OpLogUtil.d("SessionManager", "Activity stopped: ${activity.javaClass.simpleName}, foregroundActivityCount: $stateAfter, stack size: ${activityStack.size}")
        //最后一个activity停止，进入后台
        if (stateBefore == 1 && stateAfter == 0) {
            OpLogUtil.d("SessionManager", "App entered background (last activity stopped)")
            // If BISDK is not ready, backgroundTime is not updated, the foreground slice stays
            // open and backgroundCallback is not invoked.
            if (isBisdkInitialized()) {
                val now = System.currentTimeMillis()
                onAppBackground(activity, now)
            } else {
                OpLogUtil.w("SessionManager", "BISDK not initialized, skipping app background handling")
            }
        }
        
        // A stop with no counted start drives the count to -1; clamping it to 0 lets the next
        // start still see 0 and enter the foreground.
        if (stateAfter < 0) {
            OpLogUtil.w("SessionManager", "Activity count became negative, resetting to 0")
            foregroundActivityCount.set(0)
        }
    }
    
    /**
     * App 进入前台处理逻辑
     * 负责检查会话超时、生成新会话ID、回调通知等
     */
    private fun onAppForeground() {
        val now = System.currentTimeMillis()
        
        val currentSessionId = sessionId
        if (currentSessionId == null) {
            startNewSession()
        } else {
            //检查后台是否超时，超时则开始新会话
            val bgTime = backgroundTime
            // A backgroundTime of 0 means the app has not been backgrounded yet, so the current
            // session is kept.
            if (bgTime > 0) {
                val delta = now - bgTime
                OpLogUtil.d("测试环境测试模式是否开启 isTestMode ： $testMode")
                // With testMode off, a delta of 1,800,000 ms reaches 30 * 60 * 1000 and starts a
                // new session, while 1,740,000 ms keeps the old one.
                val timeoutMs = if (testMode) 3 * 60 * 1000 else 30 * 60 * 1000
                
                if (delta >= timeoutMs) {
                    OpLogUtil.d("SessionManager", "Background timeout exceeded: ${delta}ms")
                    startNewSession()
                }
            }
        }
            
        //无论 是否新生成会话, 都进行时间更新
        foregroundStartTime = now

        // The steps after this run in order: the touch event, then foregroundCallback, then the
        // one-time app start check. isColdStart is still true on first launch because only a later
        // resume clears it.
        OpLogUtil.d("SessionManager", "应用进入前台")

        // 上报前台事件
        if (backgroundTime > 0) {
            // 检查BISDK是否已初始化，避免崩溃
            if (isBisdkInitialized()) {
                // touch_type "2" is sent only on a return from background; "1" comes from
                // trackAppStart and "3" from onAppBackground.
                val engagementParams = mapOf(
                    "touch_type" to "2"
                )
                // Here attribution_id may be null, whereas the callback events substitute "".
                val enrichedParams = mutableMapOf<String, Any?>(
                    "install_source" to AttributionManager.getInstance().installSource,
                    "attribution_id" to AttributionManager.getInstance().getAttributionId()
                )
                enrichedParams.putAll(engagementParams)
                BISDKFacade.trackEvent("alive_touch", 101, enrichedParams)
            } else {
                OpLogUtil.w("SessionManager", "BISDK not initialized, skipping app engagement event")
            }
        }

        // 回调通知
        this.foregroundCallback?.invoke()

        //生命周期回调 处理 首次事件上报
        if (isColdStart.get() && !appStartTracked.getAndSet(true)){
            // 上报 第一次 启动事件
            trackAppStart()
        }
    }
    
    /**
     * 应用进入后台
     * @param activity 当前Activity
     * @param now 系统时间
     */
    private fun onAppBackground(activity: Activity, now: Long) {
        OpLogUtil.d("SessionManager", "应用进入后台")

        // 累加前台停留时间
        if (foregroundStartTime > 0) {
            // For example, a slice opened at 5000 and backgrounded at 65000 adds 60000 and leaves
            // the slice closed.
            val delta = System.currentTimeMillis() - foregroundStartTime
            totalEngagementMs.addAndGet(delta)
            foregroundStartTime = 0
        }
        
        // onAppForeground later measures the session timeout from this value.
        backgroundTime = now

        if (isBisdkInitialized()) {
            val engagementParams = mapOf(
                "touch_type" to "3"
            )
            val enrichedParams = mutableMapOf<String, Any?>(
                "install_source" to AttributionManager.getInstance().installSource,
                "attribution_id" to AttributionManager.getInstance().getAttributionId()
            )
            enrichedParams.putAll(engagementParams)
            BISDKFacade.trackEvent("alive_touch", 101, enrichedParams)
        } else {
            OpLogUtil.w("SessionManager", "BISDK not initialized, skipping app engagement event")
        }

        //生命周期回调
        this.backgroundCallback?.invoke()

        OpLogUtil.d("SessionManager", "App went to background")
    }

    /*
     * 启动新会话：
     *   sessionCount + 1
     *   生成新 sessionId
     *   sessionStart = now
     *   sessionEngagementMs = 0
     *   totalEngagementMs = 0
     *   上报 session start。
     * */
    fun startNewSession() {
        // 累计会话次数并持久化
        saveSessionCount(sessionCount.incrementAndGet())

        // The incremented count is persisted before the id is generated; the method is public, so
        // calling it directly also zeroes both engagement totals.
        sessionId = generateSessionId()
        sessionStartTime = System.currentTimeMillis()
        sessionEngagementMs.set(0L)
        // foregroundStartTime is not changed here, so a slice that is still open is counted toward
        // the new session's total.
        totalEngagementMs.set(0L)

        OpLogUtil.d("SessionManager", "生成新的会话ID: $sessionId (session ses_num: #${sessionCount.get()}), stack size: ${activityStack.size}")

        // Reports is_cold_start from isColdStart, which is true until a successful alive_resume
        // clears it.
        trackSessionStart()
    }

    fun trackAliveResumeEvent() {
        val now = System.currentTimeMillis()
        val lastAliveResumeTime = prefs.getLong("last_alive_resume_time", 0L)
        val isCold = isColdStart.get()

        OpLogUtil.d("测试环境测试模式是否开启 isTestMode ： $testMode")
        val oneHourMs = if (testMode) 3 * 60 * 1000 else 60 * 60 * 1000

        // A cold start always reports, a warm start with no stored time reports, and otherwise the
        // interval decides.
        if (isCold) {
            // 冷启动时直接上报
            OpLogUtil.d("SessionManager", "Cold start detected, reporting alive_resume event")
        } else if (lastAliveResumeTime == 0L) {
            // 首次上报（热启动，但从未上报过）
            OpLogUtil.d("SessionManager", "First alive_resume report after warm start")
        } else {
            val elapsed = now - lastAliveResumeTime
            // For example, last = 1,000,000 and now = 3,000,000 give elapsed 2,000,000, which is
            // below 3,600,000, so the event is skipped.
            if (elapsed < oneHourMs) {
                OpLogUtil.d("SessionManager", "Interval < 1 hour, skipping alive_resume event. Elapsed: ${elapsed}ms")
                return
            }
            OpLogUtil.d("SessionManager", "Interval >= 1 hour, reporting alive_resume event. Last: $lastAliveResumeTime, Current: $now")
        }
        
        // 检查BISDK是否已初始化，避免崩溃
        if (!isBisdkInitialized()) {
            OpLogUtil.w("SessionManager", "BISDK not initialized, skipping alive_resume event")
            return
        }

        // The time is stored only when the event is sent, and because it is persisted, the hourly
        // limit also applies across process restarts.
        prefs.putLong("last_alive_resume_time", now)

        val enrichedParams = mutableMapOf<String, Any?>(
            "install_source" to AttributionManager.getInstance().installSource,
            "attribution_id" to AttributionManager.getInstance().getAttributionId()
        )
        BISDKFacade.trackEvent("alive_resume", 101, enrichedParams)
        OpLogUtil.d("SessionManager", "Tracked alive_resume event at: $now")

        // The cold flag clears only after a sent alive_resume; if BISDK is not ready, later
        // session starts and resumes still see a cold start.
        if (isCold) {
            isColdStart.set(false)
            OpLogUtil.d("SessionManager", "Cold start flag set to false after trackAliveResumeEvent")
        }
    }

    /**
     * appStartTracked is already true when this runs, so a skip caused by BISDK not being ready is
     * never retried in this instance.
     */
    private fun trackAppStart() {
        OpLogUtil.d(" trackAppStart")

        if (!isColdStart.get()) {
            OpLogUtil.w("SessionManager", "trackAppStart called but not cold start, skipping")
            return
        }
        
        // 检查BISDK是否已初始化，避免崩溃
        if (!isBisdkInitialized()) {
            OpLogUtil.w("SessionManager", "BISDK not initialized, skipping app start event")
            return
        }

        OpLogUtil.d("SessionManager", "Tracking 事件：snail_sys_app_start")
        // app_start goes through eventCallback, while the paired alive_touch type "1" goes
        // directly to BISDKFacade.
        eventCallback?.invoke(
            "snail_sys_app_start",
            mutableMapOf<String, Any?>(
                "install_source" to AttributionManager.getInstance().installSource,
                "attribution_id" to (AttributionManager.getInstance().getAttributionId() ?: "")
            )
        )

        // 冷启动同时上报 alive_touch
        val engagementParams = mapOf(
            "touch_type" to "1"
        )
        val enrichedParams = mutableMapOf<String, Any?>(
            "install_source" to AttributionManager.getInstance().installSource,
            "attribution_id" to AttributionManager.getInstance().getAttributionId()
        )
        enrichedParams.putAll(engagementParams)
        BISDKFacade.trackEvent("alive_touch", 101, enrichedParams)
    }


    /**
     * snail_sys_session_start
     * 会话开始
     * 字段：is_cold_start, install_source, attribution_id
     */
    fun trackSessionStart() {

        // 检查BISDK是否已初始化，避免崩溃
        if (!isBisdkInitialized()) {
            OpLogUtil.w("SessionManager", "BISDK not initialized, skipping session start event")
            return
        }

        val params = mapOf(
                "is_cold_start" to isColdStart.get()
        )

        val enrichedParams = mutableMapOf<String, Any?>(
            "install_source" to AttributionManager.getInstance().installSource,
            "attribution_id" to (AttributionManager.getInstance().getAttributionId() ?: "")
        )
        enrichedParams.putAll(params)
                    // 通过回调发送事件
        eventCallback?.invoke("snail_sys_session_start", enrichedParams)

        OpLogUtil.d("SessionManager", "Tracked session start: $sessionId")
    }
    
    
    /**
     * snail_sys_app_engagement
     * 应用累计前台时长统计
     * 字段：engagement_ms, install_source, attribution_id
     */
    fun trackAppEngagement(durationMs: Long?) {

        // 检查BISDK是否已初始化，避免崩溃
        if (!isBisdkInitialized()) {
            OpLogUtil.w("SessionManager", "BISDK not initialized, skipping app engagement event")
            return
        }


         //结束当前前台片
        if (foregroundStartTime > 0) {
            // Closing the slice means the next resume sees foregroundStartTime 0 and adds nothing;
            // counting resumes from the next resume or foreground.
            val span = System.currentTimeMillis() - foregroundStartTime
            totalEngagementMs.addAndGet(span)
            foregroundStartTime = 0
        }

        // 使用传入的毫秒数
        OpLogUtil.d(" 上报的毫秒值  : $durationMs")
        // A passed duration overrides the total; for example, null with a total of 42000 reports
        // 42000, and 0 or negative sends nothing. The total is not reset after reporting.
        val engagementMs = durationMs  ?: totalEngagementMs.get()
        if (engagementMs > 0) {
            val params = mapOf(
                "engagement_ms" to engagementMs  // 单位：毫秒
            )

            val enrichedParams = mutableMapOf<String, Any?>(
                "install_source" to AttributionManager.getInstance().installSource,
                "attribution_id" to (AttributionManager.getInstance().getAttributionId() ?: "")
            )
            enrichedParams.putAll(params)

            // 通过回调发送事件
            eventCallback?.invoke("snail_sys_app_engagement", enrichedParams)

            OpLogUtil.d("SessionManager", "Tracked app engagement: ${engagementMs}ms")
        }
    }

    /**
     * 设置自动清理回调
     * @param callback 当所有Activity销毁时调用的回调
     */
    fun setAutoCleanupCallback(callback: () -> Unit) {
        // Enables auto cleanup together with setting the callback; destroy clears both.
        cleanupCallback = callback
        autoCleanupEnabled = true
        OpLogUtil.d("SessionManager", "Auto cleanup callback set, enabled: true")
    }
    
    /**
     * 销毁会话管理器，释放资源
     */
    fun destroy() {
        // 持久化会话累计计数
        saveSessionCount(sessionCount.get())
        
        // 清理回调
        eventCallback = null
        backgroundCallback = null
        foregroundCallback = null
        cleanupCallback = null
        autoCleanupEnabled = false
        
        // 重置状态
        sessionId = null
        sessionStartTime = 0
        backgroundTime = 0
        totalEngagementMs.set(0)
        foregroundStartTime = 0
        sessionEngagementMs.set(0)
        // isColdStart, appStartTracked and the in-memory sessionCount are left as they are.
        foregroundActivityCount.set(0)
        activityStack.clear()
        
        // Clears only the companion's instance field; getInstance returns whatever provider
        // supplies.
        instance = null
        testMode = false
        
        OpLogUtil.d("SessionManager", "SessionManager destroyed, session count saved: ${sessionCount.get()}")
    }

    /** 从本地加载历史会话计数 */
    fun loadSessionCount() {
        // A missing key gives 0.
        val count = prefs.getLong("session_count", 0L)
        sessionCount.set(count)
        OpLogUtil.d("SessionManager", "Session count loaded from SP: $count")
    }

    /** 将会话计数写回本地 */
    fun saveSessionCount(count: Long) {
        // Called on every new session and in destroy.
        prefs.putLong("session_count", count)
        OpLogUtil.d("SessionManager", "Session count saved to SP: $count")
    }

    companion object {
        @Volatile
        @JvmField
        var instance: SessionManager? = null

        private val provider = SingletonProvider()

        fun getInstance(): SessionManager = provider.getInstance()
        
        /**
         * 检查 bisdk 是否已初始化
         */
        private fun isBisdkInitialized(): Boolean {
            // Any exception while reading BISDKFacade.instance is treated as not initialized.
            return try {
                BISDKFacade.instance != null
            } catch (e: Exception) {
                // 如果出现意外异常，返回 false
                OpLogUtil.w("SessionManager", "Failed to check BISDK initialization status", e)
                false
            }
        }

        /** 生成会话ID */
        private fun generateSessionId(): String {
            // Math.random() * 1000 truncated gives 0 to 999, so an id looks like
            // sess_1700000000000_42.
            return "sess_${System.currentTimeMillis()}_${(Math.random() * 1000).toInt()}"
        }


    }


}
