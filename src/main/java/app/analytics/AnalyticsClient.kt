/*
 * Builds analytics events from caller parameters, the current session state and global A/B test
 * fields. Each event is wrapped in a queued record with a retry limit and handed to addEvent on a
 * background IO coroutine. A process-wide instance is created through the companion's
 * double-checked initialize, and trackEvent drops events with only a warning until initialize has
 * set the initialized flag. destroy cancels the coroutine scope and clears both the instance and
 * the flag, so initialize must run again before events are accepted. Custom user properties go to
 * a shared global parameter holder, not to this object.
 */
package app.analytics

import app.analytics.session.SessionManager
import app.analytics.session.SessionRecord
import com.game.opsdk.analytic.core.config.BISDKConfig
import com.game.opsdk.analytic.core.model.AnalyticsEvent
import com.game.opsdk.analytic.core.model.EventProperty
import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.utils.log.OpLogUtil
import analytics.EventConfigHolder
import analytics.EventPriority
import analytics.EventStatus
import analytics.QueuedEvent
import upload.UploadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import analytics.GlobalEventParam

class AnalyticsClient(
    private val config: BISDKConfig,
    internal val uploadManager: UploadManager
) {

    companion object {
        @Volatile   // 避免多线程下缓存问题
        var instance: AnalyticsClient? = null

        /**
         * Every initialize call sets this to true and destroy clears it; trackEvent reads it
         * before doing any work.
         */
        var initialized = false;

        /**
         * 初始化 AnalyticsClient（必须是单例）
         * 线程安全
         */
        fun initialize(
            config: BISDKConfig,
            uploadManager: UploadManager
        ): AnalyticsClient {

            // The outer null check skips the lock once a client exists. The inner check stops two
            // threads that both passed the outer check from creating two clients. When a client
            // already exists, the config and uploadManager passed here are ignored.
            if (instance == null) {
                synchronized(AnalyticsClient::class.java) {
                    if (instance == null) {                 // double-check
                        instance = AnalyticsClient(config, uploadManager)
                    }
                }
            }
            initialized = true
            return instance!!
        }
    }

    /**
     * SupervisorJob keeps one failed enqueue coroutine from cancelling the scope and its siblings;
     * destroy cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 合并用户自定义属性，随之后的事件包一起上报
     */
    fun setUserProperties(userProperties: Map<String, Any>) {
        GlobalEventParam.getInstance().mergeCustomProperties(userProperties)
    }

    /**
     * 停止入队并释放单例，之后需重新初始化
     */
    fun destroy() {
        // Cancelling stops pending enqueue coroutines of this client, and clearing the flag makes
        // later trackEvent calls on any old reference return early.
        scope.cancel()
        instance = null
        initialized = false
    }
    /**
     * Tracks an event
     */
    fun trackEvent(eventName: String, type: Int, eventParams: Map<String, Any>) {
        if (!initialized) {
            OpLogUtil.w("BISDKClient", " not initialized, skipping event: ${eventName}")
            return
        }

        val attributes = mutableMapOf<String, Any>()
        //公参传入
        attributes.putAll(eventParams)

        val sessionInfo = SessionManager.getInstance()
        // A session record exists only when the session manager has a session id; otherwise the
        // event property carries null session id, count and start timestamp.
        val sessionRecord = sessionInfo.sessionId?.let {
            SessionRecord(
                it,
                sessionInfo.sessionCount.get().toString(),
                sessionInfo.sessionEngagementMs.get().toInt(),
                sessionInfo.sessionStartTime
            )
        }
        // Each tracked event adds one to the shared engagement counter and reports the new value,
        // e.g. a counter at 41 is reported as 42.
        val sessionEngagementMs = sessionInfo.sessionEngagementMs.incrementAndGet().toInt()

        val property = EventProperty(
            sessionRecord?.sessionId,
            sessionRecord?.sessionCount,
            sessionEngagementMs.toString(),
            BaseGlobalParam.abTestGroup,
            BaseGlobalParam.userAbtest,
            BaseGlobalParam.adTestGroup,
            BaseGlobalParam.getGroupId(),
            BaseGlobalParam.abtestAllTag,
            isTest = "false",
            sesStartTimestamp = sessionRecord?.sessionStartTime
        )
        //获取枚举类
        val eventconfig = EventConfigHolder.values().firstOrNull { it.code == type }

        //内部埋点事件： 增加日活、广告行为、归因 实时事件
        val maxRetries = if (eventconfig == EventConfigHolder.DAILY_ACTIVE || eventconfig == EventConfigHolder.ATTRIBUTION
            || eventconfig == EventConfigHolder.AD_BEHAVIOR) {
            // Daily active, attribution and ad behavior codes take the real-time retry limit.
            // Every other code takes the batch limit, including a code matching no
            // EventConfigHolder entry (null).
            config.uploadConfig.realTimeConfig.maxRetries
        } else {
            config.uploadConfig.batchConfig.maxRetries
        }

        // 复制所有基础参数
        val deepCopiedAttributes = mutableMapOf<String, Any>()
        deepCopiedAttributes.putAll(attributes)

        // 创建默认用户属性（未使用）
        val deepCopiedUserAttributesPut = EventProperty()

        // An empty name throws IllegalArgumentException on the caller's thread, after the
        // engagement counter was already incremented.
        require(eventName.isNotEmpty()) { "Event name is required" }

        // 创建包含复制属性的事件
        val event = AnalyticsEvent(
            eventName = eventName,
            src = type,
            eventTimestamp = System.currentTimeMillis(),
            eventParams = deepCopiedAttributes.toMap(), // 复制基础参数
            eventProperty = property
        )

        // Add to processor queue
        val queuedEvent = QueuedEvent(
            eventId = event.eventId,
            event = event,
            priority = if (event.isRealTime()) EventPriority.HIGH else EventPriority.NORMAL,
            uploadStatus = EventStatus.PENDING,
            retryCount = 0,
            maxRetries = maxRetries,
            createdAt = System.currentTimeMillis()
        )
        // Enqueuing runs off the caller's thread, and any Exception from addEvent is only logged.
        // Priority comes from the event's isRealTime, separately from the retry-limit choice
        // above.
        scope.launch(Dispatchers.IO) {
            try {
                addEvent(this@AnalyticsClient, queuedEvent, eventName)
            } catch (e: Exception) {
                // 上报失败只记录日志，不影响调用方
                OpLogUtil.w("BISDKClient", "addEvent failed for $eventName: ${e.message}")
            }
        }
    }
}
