/*
 * Passes limit to the dao's unuploaded batch query and returns its event list unchanged.
 */
package analytics2

import com.game.opsdk.analytic.core.database.AnalyticsEventEntity

suspend fun UnuploadedBatchFetcher(store: EventStore, limit: Int): List<AnalyticsEventEntity> {
    // 获取一批未上传的批量事件
    var batchEvents = store.dao.getUnuploadedBatchEvents(limit = limit)
    return batchEvents
}
