/*
 * Records the attribution SDK's init result in globalParam.sdkInitialized: false, with an error
 * log, on failure, and true on success.
 */
package analytics

import com.game.opsdk.user.AttributionInitCallback
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 归因SDK初始化回调
 */
class AttributionInitListener(private val globalParam: GlobalEventParam) : AttributionInitCallback {
    override fun onAttributionInitFailed(error: String) {
        OpLogUtil.e(GlobalEventParam.TAG, "UserAnalyticsSDK init failed: $error")
        globalParam.sdkInitialized = false
    }

    override fun onAttributionInitSuccess() {
        OpLogUtil.d(GlobalEventParam.TAG, "UserAnalyticsSDK init success")
        globalParam.sdkInitialized = true
    }
}
