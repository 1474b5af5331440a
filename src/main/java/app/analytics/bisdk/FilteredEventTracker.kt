/*
 * Sends one event, always with code 102, to those adapters of a shared AnalyticsAdapterManager
 * whose names appear in a given list, on that manager's IO scope.
 */
package app.analytics.bisdk

import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.launch

/**
 * 过滤后的事件追踪器
 *
 * 只把事件发送到指定的适配器列表。
 */
class FilteredEventTracker internal constructor(
    private val manager: AnalyticsAdapterManager,
    private val adapterNames: List<AdapterName>,
    private val eventName: String,
    private val eventParams: Map<String, Any>
) {
    /**
     * 发送追踪事件到指定的适配器
     */
    fun track() {
        manager.scope.launch {
            // Walks the manager's map rather than the list, so a name listed twice still sends
            // once, and listed names with no registered adapter are skipped without a log line.
            for ((key, value) in manager.adapters) {
                if (adapterNames.contains(key)) {
                    try {
                        if (value.isInitialized()) {
                            value.trackEvent(eventName, 102, eventParams)
                            OpLogUtil.d("AnalyticsAdapterManager", "Event tracked to adapter: $key")
                        } else {
                            OpLogUtil.w("AnalyticsAdapterManager", "Adapter not initialized: $key")
                        }
                    } catch (e: Exception) {
                        OpLogUtil.e("AnalyticsAdapterManager", "Failed to track event to adapter: $key", e)
                    }
                }
            }
        }
    }
}
