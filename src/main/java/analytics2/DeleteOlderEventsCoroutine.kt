/*
 * Removes stored events older than a retention window measured back from now.
 */
package analytics2

/**
 *
 * 删除过期事件的协程类。
 * 用于清理本地存储中超过指定保留天数的事件对象。
 *
 * @param retentionDays 事件保留天数，超过此天数的事件会被删除。
 * @param store 事件存储对象，包含实际的删除实现。
 */
class DeleteOlderEventsCoroutine(
    private val retentionDays: Int,
    private val store: EventStore,
) {
    suspend fun execute() {
        // For retentionDays 7, the cutoff is now minus 604,800,000 ms.
        val cutoffTime = System.currentTimeMillis() - (retentionDays * 24 * 60 * 60 * 1000L)
        val dao = store.dao
        dao.deleteOlderThan(cutoffTime)
    }
}
