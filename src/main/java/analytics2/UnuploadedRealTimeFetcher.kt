/*
 * Passes limit to the dao's unuploaded real-time query and returns the event list as given.
 */
package analytics2

import com.game.opsdk.analytic.core.database.AnalyticsEventEntity

suspend fun UnuploadedRealTimeFetcher(store: EventStore, limit: Int): List<AnalyticsEventEntity> {
    // 获取一批未上传的实时事件
    var realTimeEvents = store.dao.getUnuploadedRealTimeEvents(limit = limit)
    return realTimeEvents
}
