/*
 * Builds up to limit queued events from the database for a batch, leaving out ids in keepIds and
 * ids the store already holds in memory. When fromDatabase is false, it reads
 * RetryableRealTimeCoroutine rows first. When it is true, it reads ExceededRetryRealTimeCoroutine
 * rows first and tops up from RetryableRealTimeCoroutine. Either way, an UnuploadedRealTimeFetcher
 * query fills any room left, and each query runs on the IO dispatcher.
 */
package app.analytics2

import abtest.toEventRecords
import analytics.QueuedEvent
import analytics2.ExceededRetryRealTimeCoroutine
import analytics2.RetryableRealTimeCoroutine
import analytics2.UnuploadedRealTimeFetcher
import com.game.opsdk.analytic.core.database.AnalyticsEventEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 协程调用 QueryBatchEvents
 */
internal class QueryBatchEventsCoroutine(
    private val storage: AnalyticsEventStore,
    private val keepIds: Set<String>,
    private val fromDatabase: Boolean,
    private val limit: Int
) {
    /**
     * 分批从数据库查询事件，排除已保留和内存中的事件，最多返回 limit 条
     */
    suspend fun run(): List<QueuedEvent> {
        val result = mutableListOf<QueuedEvent>()

        // 内存中的事件ID
        val memoryEventIds = storage.pendingEvents.keys.toSet()
        // Each query asks for excludeIds.size extra rows, since up to that many may be filtered
        // out. For example, a limit of 50 with 10 excluded ids requests 60 rows.
        val excludeIds = keepIds + memoryEventIds

        // 根据 fromDatabase 决定查询顺序
        if (!fromDatabase) {
            val dbPending: List<AnalyticsEventEntity> = withContext(Dispatchers.IO) {
                RetryableRealTimeCoroutine(
                    limit + excludeIds.size,
                    storage.repository
                ).execute()
            }

            val filteredPending = dbPending.filter { event ->
                !excludeIds.contains(event.eventId)
            }

            // This first pass is not trimmed to limit; the final take(limit) caps the result.
            result.addAll(filteredPending.toEventRecords())

        } else {
            val dbFailedExceeded: List<AnalyticsEventEntity> = withContext(Dispatchers.IO) {
                ExceededRetryRealTimeCoroutine(
                    limit + excludeIds.size,
                    storage.repository
                ).execute()
            }

            val filteredFailedExceeded = dbFailedExceeded.filter { event ->
                !excludeIds.contains(event.eventId)
            }
            result.addAll(filteredFailedExceeded.toEventRecords())

            // 如果上面的查询没有填满limit，继续查询其他类型
            if (result.size < limit) {
                val remaining = limit - result.size
                // Ids already collected are tracked so the second query cannot add the same event
                // twice.
                val resultEventIds = result.mapTo(mutableSetOf()) { it.eventId }

                val dbMixed: List<AnalyticsEventEntity> = withContext(Dispatchers.IO) {
                    RetryableRealTimeCoroutine(
                        remaining + excludeIds.size,
                        storage.repository
                    ).execute()
                }

                val filteredMixed = dbMixed.filter { event ->
                    !excludeIds.contains(event.eventId) && !resultEventIds.contains(event.eventId)
                }
                // Taking remaining after filtering keeps result at or below limit. For example, a
                // limit of 50 with 38 already collected admits at most 12.
                result.addAll(filteredMixed.take(remaining).toEventRecords())
            }
        }

        // 结果仍不足 limit 时，补充查询其余未上传的事件
        if (result.size < limit) {
            // This is recomputed from the current result, so it covers whichever branch ran above.
            val remaining = limit - result.size
            val resultEventIds = result.mapTo(mutableSetOf()) { it.eventId }

            val fallbackDb: List<AnalyticsEventEntity> = withContext(Dispatchers.IO) {
                UnuploadedRealTimeFetcher(
                    storage.repository,
                    remaining + excludeIds.size
                )
            }

            val filteredFallback = fallbackDb.filter { event ->
                !excludeIds.contains(event.eventId) && !resultEventIds.contains(event.eventId)
            }
            result.addAll(filteredFallback.take(remaining).toEventRecords())
        }

        // 最多返回 limit 条
        return result.take(limit)
    }
}
