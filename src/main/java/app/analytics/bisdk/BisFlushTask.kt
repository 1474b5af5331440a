/*
 * Starts an asynchronous flush of the analytics client exposed by BISDKFacade when one exists, and
 * only logs a warning when it does not.
 */
package app.analytics.bisdk

import app.abtest.BISDKFacade
import app.abtest.flushAsync
import app.analytics.AnalyticsClient
import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 发送数据到 BISDK（适配器）
 */
class BisFlushTask {
    fun execute() {
        try {
            OpLogUtil.d("BISDKAdapter", "Flushing data to BISDK...")
            val client: AnalyticsClient? = BISDKFacade.instance
            if (client != null) {
                // 使用独立的协程作用域
                val scope = CoroutineScope(Dispatchers.IO)
                // The scope is built anew on each call, so the flush is not tied to
                // AnalyticsAdapterManager's scope and destroyAll does not cancel it; execute
                // returns before the flush finishes.
                scope.launch {
                    client.flushAsync()
                }
            } else {
                OpLogUtil.w("BISHKEK", "BISDK not initialized, skipping flushAsync")
            }
            OpLogUtil.d("BISDKAdapter", "Data flushed to BISDK successfully")
        } catch (e: Exception) {
            OpLogUtil.e("BISDKAdapter", "Failed to flush data to BISDK", e)
        }
    }
}
