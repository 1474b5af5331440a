/*
 * Keeps a registry of analytics adapters keyed by AdapterName and passes calls on to them. Session
 * starts and user properties go synchronously to every initialized adapter, while single-adapter
 * events are dispatched on an IO coroutine scope that FilteredEventTracker also uses. Each adapter
 * call sits in its own try/catch, so one failing adapter is logged and the rest still run.
 * destroyAll tears down the adapters and the scope and clears the singleton, so the next
 * getInstance builds a fresh manager.
 */
package app.analytics.bisdk

import com.game.opsdk.analytic.core.adapter.AnalyticsAdapter
import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 分析适配器管理器
 *
 */
class AnalyticsAdapterManager private constructor() {

    /**
     * Insertion-ordered, so loops visit adapters in the order they were first added; internal so
     * FilteredEventTracker can iterate it.
     */
    internal val adapters = LinkedHashMap<AdapterName, AnalyticsAdapter>()

    // 作用域，管理协程生命周期
    internal val scope = CoroutineScope(Dispatchers.IO)

    /**
     * 添加适配器
     */
    fun addAdapter(name: AdapterName, adapter: AnalyticsAdapter) {
        // Adding under an existing name replaces the entry in place, keeping its original
        // position, and does not call destroy on the adapter it replaces.
        adapters[name] = adapter
        OpLogUtil.d("AnalyticsAdapterManager", "Added adapter: $name")
    }

    /**
     * 移除适配器
     */
    fun removeAdapter(name: AdapterName) {
        // remove returns null for an unknown name, so destroy runs only when an adapter was
        // actually registered under it.
        adapters.remove(name)?.destroy()
        OpLogUtil.d("AnalyticsAdapterManager", "Removed adapter: $name")
    }

    /**
     * 启动会话
     * 启动所有分析平台的会话
     */
    fun startSessions() {
        for ((key, value) in adapters) {
            try {
                if (value.isInitialized()) {
                    value.startSession(null)
                    OpLogUtil.d("AnalyticsAdapterManager", "Session started on adapter: $key")
                } else {
                    OpLogUtil.w("AnalyticsAdapterManager", "Adapter not initialized: $key")
                }
            } catch (e: Exception) {
                OpLogUtil.e("AnalyticsAdapterManager", "Failed to start session on adapter: $key", e)
            }
        }
    }

    /**
     * 发送事件到指定适配器
     *
     * @param eventName 事件名称
     * @param eventCode 事件代码
     * @param eventParams 事件参数
     * @param adapterName 适配器名称
     */
    fun trackEvent(eventName: String, eventCode: Int, eventParams: Map<String, Any>, adapterName: AdapterName) {
        OpLogUtil.d("AnalyticsAdapterManager", "发送事件: $eventName")
        // Returns at once; the adapter is looked up inside the coroutine, so an adapter added or
        // removed before it runs decides whether the event is sent or logged as not found.
        scope.launch {
            OpLogUtil.d("AnalyticsAdapterManager", "发送事件到适配器: $adapterName")
            val adapter = adapters[adapterName]
            if (adapter != null) {
                try {
                    if (adapter.isInitialized()) {
                        adapter.trackEvent(eventName, eventCode, eventParams)
                        OpLogUtil.d("AnalyticsAdapterManager", "Event tracked to adapter: $adapterName")
                    } else {
                        OpLogUtil.w("AnalyticsAdapterManager", "Adapter not initialized: $adapterName")
                    }
                } catch (e: Exception) {
                    OpLogUtil.e("AnalyticsAdapterManager", "Failed to track event to adapter: $adapterName", e)
                }
            } else {
                OpLogUtil.w("AnalyticsAdapterManager", "Adapter not found: $adapterName")
            }
        }
    }

    /**
     * 设置用户属性到所有适配器
     */
    fun setUserProperties(userProperties: Map<String, Any>) {
        for ((key, value) in adapters) {
            try {
                if (value.isInitialized()) {
                    value.setUserProperties(userProperties)
                    OpLogUtil.d("AnalyticsAdapterManager", "User properties set to adapter: $key")
                } else {
                    OpLogUtil.w("AnalyticsAdapterManager", "Adapter not initialized: $key")
                }
            } catch (e: Exception) {
                OpLogUtil.e("AnalyticsAdapterManager", "Failed to set user properties to adapter: $key", e)
            }
        }
    }

    /**
     * 销毁所有适配器和资源
     */
    fun destroyAll() {
        for ((key, value) in adapters) {
            try {
                value.destroy()
                OpLogUtil.d("AnalyticsAdapterManager", "Adapter destroyed: $key")
            } catch (e: Exception) {
                OpLogUtil.e("AnalyticsAdapterManager", "Failed to destroy adapter: $key", e)
            }
        }
        adapters.clear()
        try {
            // Cancelling stops pending trackEvent and FilteredEventTracker coroutines launched on
            // this scope.
            scope.cancel()
        } catch (e: Exception) {
            OpLogUtil.e("AnalyticsAdapterManager", "Failed to cancel scope", e)
        }
        // Dropping the instance makes getInstance create a new manager with an empty map and a new
        // scope.
        instance = null
        OpLogUtil.d("AnalyticsAdapterManager", "AnalyticsAdapterManager destroyed")
    }

    companion object {
        @Volatile
        private var instance: AnalyticsAdapterManager? = null

        /**
         * 获取 AnalyticsAdapterManager 单例实例
         *
         * @return AnalyticsAdapterManager 单例实例
         */
        @JvmStatic
        fun getInstance(): AnalyticsAdapterManager {
            // Double-checked locking: the volatile read skips the lock once an instance exists,
            // and the second check inside synchronized stops two threads from each building one.
            return instance ?: synchronized(this) {
                instance ?: AnalyticsAdapterManager().also { instance = it }
            }
        }
    }
}
