/*
 * Runs DeleteOlderEventsCoroutine with the store's retentionDays and repository on the IO
 * dispatcher, then logs the retention used; ClearExpiredEventsCoroutine only forwards to this
 * private extension.
 */
package app.analytics2

import analytics2.DeleteOlderEventsCoroutine
import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * clearExpiredEvents：清理过期的已上传事件
 */
private suspend fun AnalyticsEventStore.clearExpiredEvents() {
    // The retention in days comes from the store's retentionDays.
    try {
        // 删除超过保留时间的已上传事件
        withContext(Dispatchers.IO) {
            DeleteOlderEventsCoroutine(retentionDays, repository).execute()
        }

        OpLogUtil.d(
            "StorageManager",
            "Cleaned up old uploaded events (retention: $retentionDays days)"
        )
    } catch (e: Exception) {
        // Any exception is logged and swallowed here, so callers never see a cleanup failure.
        OpLogUtil.e("StorageManager", "Failed to cleanup expired data", e)
    }
}

internal suspend fun ClearExpiredEventsCoroutine(storage: AnalyticsEventStore) = storage.clearExpiredEvents()
