package analytics2

/**
 *
 * 获取超过指定重试次数的实时事件的协程类。
 *
 * @param maxRetryCount 最大重试次数。
 * @param store 事件存储对象，包含实际的查询实现。
 */
class ExceededRetryRealTimeCoroutine(
    private val maxRetryCount: Int,
    private val store: EventStore,
) {
    /**
     * Returns the real-time events the dao judges beyond maxRetryCount.
     */
    suspend fun execute() = store.dao.getExceededRetryRealTimeEvents(maxRetryCount)
}
