/*
 * Fetches batch events still retryable under the given maximum retry count.
 */
package analytics2

/**
 *
 * 获取可重试的批量事件的协程类。
 */
class RetryableBatchCoroutine(
    private val maxRetryCount: Int,
    private val store: EventStore,
) {
    suspend fun execute() = store.dao.getRetryableBatchEvents(maxRetryCount)
}
