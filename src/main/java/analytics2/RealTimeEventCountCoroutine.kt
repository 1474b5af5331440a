package analytics2

/**
 * 获取实时待发送事件总数的协程类。
 * 用于统计当前事件存储中实时事件的总数。
 *
 * @param store 事件存储对象，包含实际的计数统计实现。
 */
class RealTimeEventCountCoroutine(private val store: EventStore) {
    /**
     * Count comes directly from the dao's real-time event query.
     */
    suspend fun execute() = store.dao.getRealTimeEventCount()
}
