/*
 * Fetches real-time events still eligible for retry under the given maximum retry count.
 */
package analytics2

/**
 *
 * 获取可重试的实时事件的协程类。
 * 用于从本地存储中获取可重试的实时事件对象。
 */
class RetryableRealTimeCoroutine(
    private val maxRetryCount: Int,
    private val store: EventStore,
) {
    suspend fun execute() = store.dao.getRetryableRealTimeEvents(maxRetryCount)
}
