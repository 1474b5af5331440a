/*
 * Wires the AppsFlyer library into the AnalyticsSdk contract. initialize stores the dev key and
 * calls startAppsFlyer, which configures the library, registers AppsFlyerConversionHandler and
 * starts it with an AppsFlyerStartListener. That listener later sets started, fetches the
 * AppsFlyer UID into the companion field, persists it through OpSPUtils and reports success.
 * Failure is reported synchronously only when configuration throws; a rejected start arrives later
 * through the listener.
 */
package app.abtest

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.game.opsdk.utils.OpSPUtils
import com.game.opsdk.utils.log.OpLogUtil

@Suppress("unused")
class AppsFlyerProvider(context: Context) : AnalyticsSdk {


    companion object {
        /**
         * Shared across instances and written on an IO coroutine by AppsFlyerStartListener while
         * getChannel reads it, hence volatile.
         */
        @Volatile
        var appsFlyerUid: String? = null
        var mediaSource: String? = null
    }

    @JvmField
    val context: Context = context

    private var devKey: String? = null
    @JvmField
    var callback: AttributionListener? = null
    /**
     * Stays false until AppsFlyerStartListener.onSuccess runs, so trackEvent drops events sent
     * before the start completes.
     */
    @JvmField var started: Boolean = false
    @JvmField val spUtils: OpSPUtils = OpSPUtils.getInstance()
    override fun initialize(
        appKey: String,
        appToken: String?,
        appsFlyerDebug: Boolean,
        customUserId: String?
    ) {
        try {
            this.devKey = appKey
            startAppsFlyer(customUserId, appsFlyerDebug)
            OpLogUtil.d("AppsFlyerProvider", "AppsFlyer initialized with appKey: $appKey, debug: $appsFlyerDebug")
        } catch (e: Exception) {
            OpLogUtil.e("AppsFlyerProvider", "Failed to initialize AppsFlyer", e)
            started = false
            callback?.onAttributionInitFailed(e.message ?: "Unknown error")
        }
    }

    @Suppress("unused")
    override fun trackEvent(eventName: String, eventValue: Map<String, Any?>?) {
        if (!started) {
            OpLogUtil.w("AppsFlyerProvider", "AppsFlyer not initialized")
            return
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue)
    }

    override fun getAppKey(): String = "AppsFlyer"

    @Suppress("unused")
    override fun getDeviceId(): String {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context) ?: ""
    }

    override fun setCallback(callback: AttributionListener?) {
        this.callback = callback
    }

    fun startAppsFlyer(customUserId: String?, appsFlyerDebug: Boolean) {
        // devKey is null only if this runs before initialize, and in that case an empty key is
        // passed to the library.
        val key = devKey ?: ""

        val appsflyer = AppsFlyerLib.getInstance()

        appsflyer.setDebugLog(appsFlyerDebug)
        appsflyer.setMinTimeBetweenSessions(0)

        OpLogUtil.d("AppsFlyer 的 customUserId: $customUserId")
        appsflyer.setCustomerUserId(customUserId)

        OpLogUtil.d("AppsFlyer 的 devKey: $key")
        // The debug, session-interval, customer ID and deep-link settings are applied before init
        // and start, so they are in place for the first session.
        appsflyer.subscribeForDeepLink(DeepLinkListener())
        appsflyer.init(key, AppsFlyerConversionHandler(), context)
        appsflyer.start(
            context,
            key,
            AppsFlyerStartListener(this, appsflyer)
        )
    }

    /**
     * 从 SP 中读取保存的 AppsFlyer ID 到内存中
     * 并返回 AppsFlyer ID
     */
    override fun getChannel(): String? {
        // 先检查内存中是否有
        val uid = appsFlyerUid
        // The lookup goes to memory first, then the persisted value, then returns empty. For
        // example, with memory null and "xyz" stored, it caches "xyz" into appsFlyerUid and
        // returns it.
        if (uid != null && uid.isNotEmpty()) {
            return uid
        }

        // 从 SP 中读取保存的值
        val savedId = spUtils.getString("opsdk_appsflyer_id_attributionID", null)
        if (savedId != null && savedId.isNotEmpty()) {
            appsFlyerUid = savedId
            OpLogUtil.d("AppsFlyerProvider", "从 SP 读取 AppsFlyer ID: $savedId")
            return savedId
        }

        // 都没有则返回空字符串
        return uid ?: ""
    }
}
