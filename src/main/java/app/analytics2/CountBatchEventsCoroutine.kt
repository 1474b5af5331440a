/*
 * Gathers four event counts from the store's repository and packs them into a StorageStats value.
 * Each query runs in its own withContext(Dispatchers.IO) block, one after another, so run suspends
 * until all four finish. Nothing here catches exceptions, so a failing query escapes run.
 */
package app.analytics2

import analytics2.BatchEventCountCoroutine
import analytics2.PendingEventCountCoroutine
import analytics2.RealTimeEventCountCoroutine
import analytics2.TotalEventCountFetcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 协程调用 CountBatchEvents
 */
internal class CountBatchEventsCoroutine(
    private val storage: AnalyticsEventStore
) {
    /**
     * 使用协程从数据库中获取各种状态的事件数量
     */
    suspend fun run(): StorageStats {
        // 依次在IO线程执行数据库统计查询
        val totalSent = withContext(Dispatchers.IO) {
            TotalEventCountFetcher(storage.repository)
        }

        val totalFailed = withContext(Dispatchers.IO) {
            PendingEventCountCoroutine(storage.repository).execute()
        }

        val totalRealtimePending = withContext(Dispatchers.IO) {
            RealTimeEventCountCoroutine(storage.repository).execute()
        }

        val totalBatch = withContext(Dispatchers.IO) {
            BatchEventCountCoroutine(storage.repository).execute()
        }

        // The arguments are positional, so their order must match the StorageStats constructor.
        return StorageStats(
            totalSent,
            totalFailed,
            totalRealtimePending,
            totalBatch
        )
    }
}
