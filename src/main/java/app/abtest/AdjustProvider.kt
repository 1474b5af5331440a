/*
 * Implements the AnalyticsSdk contract for the Adjust option. initialize takes appToken, or appKey
 * when appToken is null, logs it with the debug flag, and reports success through the stored
 * listener. Event tracking does nothing, and both the device ID and the channel come back empty.
 * The listener must be set before initialize, as AttributionManager.initProvider does, or the
 * success report is lost.
 */
package app.abtest

import android.content.Context
import com.game.opsdk.utils.log.OpLogUtil

class AdjustProvider(context: Context) : AnalyticsSdk {
    private var callback: AttributionListener? = null

    override fun getAppKey(): String {
        return "Adjust"
    }

    override fun initialize(
        appKey: String,
        appToken: String?,
        adjustDebug: Boolean,
        customUserId: String?
    ) {
        try {
            val finalAppToken = appToken ?: appKey

            OpLogUtil.d("AdjustProvider", "Adjust initialized with appToken: $finalAppToken, debug: $adjustDebug")

            // 通知成功
            callback?.onAttributionInitSuccess()

        } catch (e: Exception) {
            OpLogUtil.e("AdjustProvider", "Failed to initialize Adjust", e)
            callback?.onAttributionInitFailed(e.message ?: "Unknown error")
        }
    }

    override fun trackEvent(eventName: String, eventValue: Map<String, Any?>?) {
        // Adjust 不上报事件
    }


    override fun getDeviceId(): String {
        return "";
    }

    override fun setCallback(callback: AttributionListener?) {
        this.callback = callback
    }

    override fun getChannel(): String? {
        return ""
    }



}
