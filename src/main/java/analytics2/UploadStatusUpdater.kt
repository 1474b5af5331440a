/*
 * Hands all the ids and one status to a single dao update.
 */
package analytics2

suspend fun UploadStatusUpdater(store: EventStore, eventIds: List<String>, status: Int) {
    // 更新批量事件的上传状态
    store.dao.updateUploadStatusByEventIds(eventIds = eventIds, status = status)
}
