/*
 * Holds at most one EventReporter in a volatile field, set by register and cleared by unregister.
 * reportAdEvent is the only call this registry forwards itself; callers that need the other
 * EventReporter methods must go through get().
 */
package com.game.opsdk.core.api

import com.game.opsdk.utils.log.OpLogUtil

/**
 * 事件上报器注册表
 * 用于在运行时注册和获取事件上报器
 */
object EventReporterRegistry {
    @Volatile
    private var reporter: EventReporter? = null

    fun register(reporter: EventReporter) {
        this.reporter = reporter
        OpLogUtil.d("EventReporterRegistry", "EventReporter registered")
    }

    fun unregister() {
        this.reporter = null
        OpLogUtil.d("EventReporterRegistry", "EventReporter unregistered")
    }

    fun get(): EventReporter? {
        return reporter
    }

    fun isRegistered(): Boolean = reporter != null


    /**
     * 上报广告事件
     * @param eventName Event name
     * @param eventParams Event parameters
     */
    fun reportAdEvent(eventName: String, eventParams: Map<String, Any>) {
        // Copying the volatile field to a local keeps the null check and the call on the same
        // reporter; reporter exceptions are logged and swallowed, and with no reporter the event
        // is dropped.
        val currentReporter = reporter
        if (currentReporter != null) {
            try {
                currentReporter.reportAdEvent(eventName, eventParams)
            } catch (e: Exception) {
                OpLogUtil.e("EventReporterRegistry", "Failed to report ad event", e)
            }
        } else {
            OpLogUtil.d("EventReporterRegistry", "EventReporter not registered, skip ad event report")
        }
    }

}
