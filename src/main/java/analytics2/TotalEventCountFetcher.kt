/*
 * Returns the event count reported by the store's dao, unchanged.
 */
package analytics2

suspend fun TotalEventCountFetcher(store: EventStore): Int {
    // 获取事件总数
    var totalForTask = store.dao.getTotalEventCount()
    return totalForTask
}
