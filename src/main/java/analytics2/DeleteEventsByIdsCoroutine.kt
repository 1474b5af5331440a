package analytics2

/**
 *
 * 根据ID批量删除事件的协程类。
 * 用于删除事件存储中指定ID的事件对象。
 *
 * @param store 事件存储对象，包含实际的删除实现。
 * @param ids 要删除的事件ID列表。
 */
class DeleteEventsByIdsCoroutine(
    private val store: EventStore,
    private val ids: List<String>,
) {
    /**
     * Passes the id list unchanged; an empty list is forwarded as is.
     */
    suspend fun execute() {
        val dao = store.dao
        dao.deleteByEventIds(ids)
    }
}
