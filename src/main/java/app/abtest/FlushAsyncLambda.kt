/*
 * Uploads all queued events via uploadManager, logging and swallowing any Exception thrown.
 */
package app.abtest

import app.analytics.AnalyticsClient
import com.game.opsdk.utils.log.OpLogUtil

internal suspend fun AnalyticsClient.flushAsync() {
    try {
        uploadManager.uploadAll()
    } catch (e: Exception) {
        OpLogUtil.w("BISHKEK", "Failed to flush async", e)
    }
}
