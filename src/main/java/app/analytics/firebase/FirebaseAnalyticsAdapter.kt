/*
 * Routes analytics calls from the shared AnalyticsAdapter interface to Firebase Analytics.
 * initialize needs the context set first: it reuses or creates the default FirebaseApp, checks
 * that an app exists, then obtains the FirebaseAnalytics instance, and it sets the initialized
 * flag only when every step succeeds. All other public calls except isInitialized and destroy
 * check that flag and return with a warning when it is false, so the lateinit firebaseAnalytics is
 * never read unassigned. trackEvent turns parameters into a Bundle and rewrites ad_impression to a
 * currency and value pair.
 */
package app.analytics.firebase

import android.app.Application
import android.os.Bundle
import android.util.Log
import com.game.opsdk.analytic.core.adapter.AdapterConfig
import com.game.opsdk.analytic.core.adapter.AnalyticsAdapter
import com.game.opsdk.utils.log.OpLogUtil
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics

/**
 * Firebase Analytics 适配器实现（App 端）。
 *
 * 依赖 Firebase SDK 和 AnalyticsAdapter 接口。
 */
class FirebaseAnalyticsAdapter : AnalyticsAdapter {

    /**
     * Firebase 分析引擎（通过 Kotlin 扩展 Firebase.analytics 获取）
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /** Application 上下文（需在 initialize 之前设置） */
    var context: Application? = null

    /**
     * 适配器是否已初始化
     * 未初始化时，公开方法（trackEvent、setUserId 等）记录警告日志并跳过执行
     */
    private var initialized = false

    /**
     * Each failure path logs, leaves initialized false and returns, and the outer catch covers
     * anything thrown outside the inner try blocks.
     */
    override fun initialize(config: AdapterConfig) {
        try {
            // 未设置 context 时跳过 Firebase 初始化
            val ctx = context ?: run {
                // No Firebase call is made without a context, so the adapter stays inert until
                // context is set and initialize is called again.
                OpLogUtil.e(TAG, "Context is null, cannot initialize Firebase. Please call setContext() first.")
                initialized = false
                return
            }

            // 步骤1：初始化 FirebaseApp（必须先于任何 Firebase SDK 调用）
            try {
                // ✅ 先检查 FirebaseApp 是否已初始化（可能由 FirebaseProvider 自动初始化）
                val existingApp = FirebaseApp.getInstance()
                // Reaching this line means a default app already exists; getInstance throws
                // IllegalStateException when none does, which sends control to the manual
                // initialization below.
                OpLogUtil.d(TAG, "Firebase already initialized: ${existingApp.name}")
            } catch (e: IllegalStateException) {
                // FirebaseApp 未初始化，需要手动初始化
                OpLogUtil.d(
                    TAG,
                    "Firebase not initialized, initializing manually..."
                )
                try {
                    val initializedApp = FirebaseApp.initializeApp(ctx)
                    // initializeApp returns null when no Firebase options can be loaded for the
                    // context, so that case is treated as a clean skip.
                    if (initializedApp == null) {
                        OpLogUtil.d(
                            TAG,
                            "Firebase initialization skipped: google-services plugin not applied or google-services.json missing"
                        )
                        initialized = false
                        return
                    }
                    OpLogUtil.d(TAG, "Firebase initialized successfully: ${initializedApp.name}")
                } catch (initError: Exception) {
                    // ✅ 具体异常处理，包括可能的超时异常
                    OpLogUtil.e(TAG, "Failed to initialize Firebase (可能阻塞超时)", initError)
                    initialized = false
                    return
                }
            }

            // 步骤2：验证 FirebaseApp 是否可用
            try {
                // ✅ 检查是否有可用的 FirebaseApp 实例
                val apps = FirebaseApp.getApps(ctx)
                // Second check that at least one app is registered for this context before the
                // analytics instance is requested.
                if (apps.isEmpty()) {
                    OpLogUtil.e(TAG, "No FirebaseApp instances found after initialization")
                    initialized = false
                    return
                }
            } catch (e: Exception) {
                OpLogUtil.e(TAG, "Failed to verify FirebaseApp instances", e)
                initialized = false
                return
            }

            // 步骤3：获取 FirebaseAnalytics 实例
            try {
                // This is the only assignment of firebaseAnalytics, and the flag below is set only
                // after it succeeds.
                firebaseAnalytics = Firebase.analytics
                OpLogUtil.d(TAG, "FirebaseAnalytics instance obtained successfully")
            } catch (e: IllegalStateException) {
                OpLogUtil.e(TAG, "Failed to get FirebaseAnalytics instance", e)
                initialized = false
                return
            } catch (e: Exception) {
                // ✅ 捕获其他可能的异常（包括可能的超时异常）
                OpLogUtil.e(TAG, "Failed to get FirebaseAnalytics instance (可能阻塞超时)", e)
                initialized = false
                return
            }

            initialized = true
            OpLogUtil.d(TAG, "FirebaseAnalyticsAdapter initialized successfully")
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "Failed to initialize FirebaseAnalyticsAdapter", e)
            initialized = false
        }
    }

    /**
     * 跟踪事件（上报到 Firebase）。
     */
    override fun trackEvent(
        eventName: String,
        valueToSum: Int,
        eventParams: Map<String, Any>
    ) {
        if (!initialized) {
            OpLogUtil.w(TAG, "firebase Adapter not initialized, skipping event: $eventName")
            return
        }

        try {
            // 不做映射，直接使用调用方的 eventName
            // 为 Firebase 标准化参数类型
            val params = normalizeParams(eventParams)
            // normalizeParams has already turned non-primitive values into strings, so the else
            // branch only gets Number types without a put method here, such as a Short 5 or a
            // BigDecimal, which are stored as text like "5".
            val bundle = Bundle()
            params.forEach { (key, value) ->
                when (value) {
                    is String -> bundle.putString(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Float -> bundle.putFloat(key, value)
                    is Boolean -> bundle.putBoolean(key, value)
                    else -> bundle.putString(key, value.toString())
                }
            }

            // 广告收入以标准事件 ad_impression 发送，只带 currency 和 value
            if (eventName == "ad_impression") {
                // The value is read from the params as text, so a number or a string such as
                // "0.25" becomes 0.25; a missing value uses the default "0.0".
                val valueParam = params[FirebaseAnalytics.Param.VALUE]?.toString() ?: "0.0"
                // The currency is read back from the Bundle, so only a String currency is kept; a
                // numeric one, or none at all, gives "USD".
                val currencyParam = bundle.getString(FirebaseAnalytics.Param.CURRENCY, "USD")
                // Text that does not parse as a number, such as "abc", becomes 0.0 instead of
                // failing.
                val valueDouble = valueParam.toDoubleOrNull() ?: 0.0

                // value 以 Double 类型放入 Bundle
                val revenueBundle = Bundle().apply {
                    putString(FirebaseAnalytics.Param.CURRENCY, currencyParam)
                    putDouble(FirebaseAnalytics.Param.VALUE, valueDouble)
                }
                // Only currency and value go to Firebase; all other caller parameters are dropped
                // for this event.
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, revenueBundle)
                OpLogUtil.d(TAG, "Firebase ad_impression event logged: currency=$currencyParam, value=$valueDouble")
                return
            }

            // 记录事件
            firebaseAnalytics.logEvent(eventName, bundle)
            OpLogUtil.d(TAG, "Firebase event logged: $eventName, params: $params")
        } catch (e: Exception) {
            // Failures are logged and swallowed, so a bad event never propagates to the caller.
            OpLogUtil.e(TAG, "Failed to log event to Firebase: $eventName", e)
        }
    }

    /**
     * 标准化参数：String、Number、Boolean 原样保留，其余类型转为字符串。
     */
    private fun normalizeParams(raw: Map<String, Any>): Map<String, Any> {
        // A linked map keeps the caller's key order in the Bundle and in the log output.
        val result = linkedMapOf<String, Any>()
        // Strings, numbers and booleans keep their type, so trackEvent can pick a typed put;
        // anything else is stored as its toString(), so listOf(1, 2) becomes "[1, 2]".
        raw.forEach { (key, value) ->
            val strVal = when (value) {
                is String -> value
                is Number -> value
                is Boolean -> value
                else -> value.toString()
            }
            result[key] = strVal
        }
        return result
    }

    override fun setUserId(userId: String?) {
        if (!initialized) {
            OpLogUtil.w(TAG, "Adapter not initialized")
            return
        }

        OpLogUtil.d(TAG, "Setting user ID to Firebase: $userId")
        // A null userId is passed straight through to Firebase.
        firebaseAnalytics.setUserId(userId)
    }

    override fun setUserProperties(userProperties: Map<String, Any>) {
        if (!initialized) {
            OpLogUtil.w(TAG, "Adapter not initialized")
            return
        }

        Log.d(TAG, "Setting user properties to Firebase: $userProperties")

        // Firebase 仅接受 String 值：将 Any 转换为 String
        val normalized = userProperties.mapValues { (_, value) ->
            when (value) {
                is String -> value
                is Number -> value.toString()
                is Boolean -> if (value) "true" else "false"
                else -> value.toString()
            }
        }
        // Each property is set in its own try, so one rejected key does not stop the rest. Values
        // were turned to text above, so 3.0 is sent as "3.0" and true as "true".
        normalized.forEach { (key, value) ->
            try {
                firebaseAnalytics.setUserProperty(key, value)
                OpLogUtil.d(TAG, "Firebase user property set: $key = $value")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set Firebase user property: $key", e)
            }
        }
    }

    override fun startSession(sessionId: String?) {
        if (!initialized) {
            OpLogUtil.w(TAG, "Adapter not initialized")
            return
        }

        // The sessionId is only logged and never reaches Firebase; each call sets the session
        // timeout again.
        OpLogUtil.d(TAG, "Starting session on Firebase: $sessionId")
        // 会话超时 30 分钟
        firebaseAnalytics.setSessionTimeoutDuration(1800000L)
    }

    override fun endSession() {
        if (!initialized) {
            OpLogUtil.w(TAG, "Adapter not initialized")
            return
        }

        // Only logs; no Firebase call is made to end the session.
        OpLogUtil.d(TAG, "Ending session on Firebase")
    }

    override fun flush() {
        if (!initialized) {
            OpLogUtil.w(TAG, "Adapter not initialized")
            return
        }

        // Only logs; nothing is sent to Firebase here.
        OpLogUtil.d(TAG, "Flushing data to Firebase...")
    }

    override fun isInitialized(): Boolean {
        return initialized
    }

    override fun destroy() {
        OpLogUtil.d(TAG, "Destroying Firebase adapter")
        // firebaseAnalytics is left assigned, but with the flag false every guarded call returns
        // early until initialize succeeds again.
        this.initialized = false
        // With the context cleared, a later initialize stops at the context check until a new
        // context is set.
        this.context = null
    }

    companion object {
        private const val TAG = "FirebaseAnalyticsAdapter"
    }
}
