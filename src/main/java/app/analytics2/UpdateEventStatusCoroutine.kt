/*
 * Applies an upload outcome to stored events on the IO dispatcher. SUCCESS deletes the listed ids;
 * any other status passes them to UploadStatusUpdater along with status.code. A debug line records
 * the count after the database step. An exception is logged as an error and swallowed.
 */
package app.analytics2

import analytics.EventStatus
import analytics2.DeleteEventsByIdsCoroutine
import analytics2.UploadStatusUpdater
import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 协程调用 UpdateEventStatus
 */
internal class UpdateEventStatusCoroutine(
    private val status: EventStatus,
    private val storage: AnalyticsEventStore,
    private val events: List<String>
) {
    suspend fun run() {
        try {
            // 在 IO 线程删除/更新数据库中的事件
            if (status == EventStatus.SUCCESS) {
                withContext(Dispatchers.IO) {
                    DeleteEventsByIdsCoroutine(storage.repository, events).execute()
                }
                OpLogUtil.d("StorageManager", "Deleted ${events.size} events from database")
            } else {
                withContext(Dispatchers.IO) {
                    UploadStatusUpdater(
                        storage.repository,
                        events,
                        status.code
                    )
                }
                OpLogUtil.d("StorageManager", "Updated ${events.size} events status in database -> $status")
            }
        } catch (e: Exception) {
            OpLogUtil.e("StorageManager", "Failed to update events status: ${events.size} events", e)
        }
    }
}
