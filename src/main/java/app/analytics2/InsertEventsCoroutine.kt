/*
 * Passes a map of event ids to integer values, together with the repository, to RetryCountUpdater
 * on the IO dispatcher, then logs the map size and the RETRYING status. An exception is logged as
 * an error and swallowed, so the caller gets no sign that the update failed.
 */
package app.analytics2

import analytics.EventStatus
import analytics.QueuedEvent
import analytics2.RetryCountUpdater
import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 协程更新事件状态与重试次数
 */
internal class InsertEventsCoroutine(
    private val storage: AnalyticsEventStore,
    private val eventsById: Map<String, Int>
) {
    suspend fun run() {
        try {
            withContext(Dispatchers.IO) {
                RetryCountUpdater(eventsById, storage.repository)
            }

            // This runs only when the IO block returns without throwing, because it sits after
            // that block inside the try.
            OpLogUtil.d(
                "StorageManager",
                "Updated ${eventsById.size} events status and retryCount in database -> ${EventStatus.RETRYING}"
            )

        } catch (e: Exception) {
            OpLogUtil.e(
                "StorageManager",
                "Failed to update events status and retryCount: ${eventsById.size} events",
                e
            )
        }
    }
}
