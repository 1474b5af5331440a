/*
 * Writes each map entry's retry count to the event with that id.
 */
package analytics2

suspend fun RetryCountUpdater(eventsToUpdateRetryCount: Map<String, Int>, store: EventStore) {
    // 更新有重试计数变化的事件
    var source = eventsToUpdateRetryCount.entries
    var item = source.iterator()
    while (item.hasNext()) {
        var element = item.next()
        var eventId = element.key
        var retryCount = element.value
        // Each entry also sets status 4; an empty map makes no calls.
        store.dao.updateUploadStatusAndRetryCountByEventId(eventId = eventId, status = 4, retryCount = retryCount)
    }
}
