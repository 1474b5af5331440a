/*
 * Holds process-wide attribution state: the SDK handle, its result listener, a data callback and a
 * fetched advertising ID. initSafely proceeds only after isInitialized is true and expects sdk to
 * be assigned; it wires analyticsListener into the SDK and its provider, then calls
 * initWithFallback, and reports each failure path through onAttributionInitFailed while returning
 * null. setCallback routes SDK data through deliverData, which adds a timing field.
 * fetchFirebaseGaId reads the advertising ID off the main thread and caches it.
 */
package app.analytics.bisdk

import android.content.Context
import com.game.opsdk.user.AttributionDataCallback
import com.game.opsdk.utils.DeviceUtils
import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object AttributionManager {
    // 归因SDK相关属性
    var isInitialized: Boolean = false

    /** 用户归因 */
    var sdk: app.abtest.AttributionManager? = null
    private var callback: AttributionDataCallback? = null

    /** 归因回调：归因结果 */
    var analyticsListener: app.abtest.AttributionListener? = null

    /** Firebase Google Advertising ID */
    var firebaseGaId: String? = null

    /**
     * Main-thread scope created on first use; SupervisorJob keeps one failed launch from
     * cancelling the scope's other coroutines.
     */
    val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Main) }

    fun initSafely(
        sdkType: app.abtest.AttributionResult,
        appKey: String,
        token: String?,
        isDebug: Boolean,
        customUserId: String?,
    ): app.abtest.AttributionResult? {
        if (!isInitialized) {
            OpLogUtil.w("UserAttributionSDK", "UserAttributionSDK not initialized")
            analyticsListener?.onAttributionInitFailed("UserAttributionSDK not initialized")
            return null
        }
        return try {
            // Listeners are wired before initWithFallback runs, so they are in place for anything
            // it reports.
            sdk?.callback = analyticsListener
            sdk?.provider?.setCallback(analyticsListener)// 设置 AttributionListener
            // Evaluates to null both when sdk is null and when no provider initializes, and both
            // cases take the failure branch below.
            val initializedProvider = sdk?.initWithFallback(
                preferredType = sdkType,
                appKey = appKey,
                appToken = token,
                adjustDebug = isDebug,
                customUserId = customUserId
            )
            if (initializedProvider != null) {
                OpLogUtil.d("UserAttributionSDK", "Successfully initialized SDK: " + initializedProvider.b)
            } else {
                OpLogUtil.e("UserAttributionSDK", "Failed to initialize any attribution SDK")
                analyticsListener?.onAttributionInitFailed("Failed to initialize any attribution SDK")
            }
            initializedProvider
        } catch (e: Exception) {
            OpLogUtil.e("UserAttributionSDK", "Error during safe initialization", e)
            analyticsListener?.onAttributionInitFailed(e.message ?: "Unknown error")
            null
        }
    }

    /**
     * Takes effect on the SDK only if sdk is already assigned; with sdk null the callback is still
     * stored but nothing is attached or cleared.
     */
    fun setCallback(callback: AttributionDataCallback?) {
        this.callback = callback
        if (callback != null) {
            sdk?.dataListener = { data ->
                deliverData(callback, data)
            }
        } else {
            sdk?.dataListener = null
        }
    }

    /**
     * Copies the payload so consume_time is added without modifying the SDK's map. Example:
     * initStartTime 1000 and current time 1450 give consume_time 450; a missing start time or a
     * negative difference adds nothing.
     */
    private fun deliverData(callback: AttributionDataCallback, data: MutableMap<String, Any?>) {
        val enriched = LinkedHashMap(data)
        val consumeTime = sdk?.initStartTime?.let { System.currentTimeMillis() - it }
        if (consumeTime != null && consumeTime >= 0) {
            enriched["consume_time"] = consumeTime
        }
        @Suppress("UNCHECKED_CAST")
        callback.onAttributionDataReceived(enriched as Map<String, Any>)
    }

    /**
     * Returns at once when an ID is cached; a null result leaves firebaseGaId null, so a later
     * call tries again. The lookup runs on IO, the result is stored back on Main, and exceptions
     * are only logged.
     */
    fun fetchFirebaseGaId(context: Context) {
        if (firebaseGaId != null) {
            OpLogUtil.d("UserAttributionSDK", "Firebase GA ID already obtained: $firebaseGaId")
            return
        }

        scope.launch {
            try {
                sdk.let {
                    val adId = withContext(Dispatchers.IO) {
                        AdvertisingIdFetcher(context).fetchAdvertisingId()
                    }
                    if (adId != null) {
                        firebaseGaId = adId
                        DeviceUtils.setOaidGloabal(adId)
                        OpLogUtil.d("UserAttributionSDK", "Firebase GA ID obtained: $adId")
                    } else {
                        OpLogUtil.w("UserAttributionSDK", "Failed to get Firebase GA ID")
                    }
                }
            } catch (e: Exception) {
                OpLogUtil.e("UserAttributionSDK", "Error getting Firebase GA ID", e)
            }
        }
    }
}
