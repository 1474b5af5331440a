/*
 * Inserts one event via store.dao and returns the dao's Long result.
 */
package analytics2

import com.game.opsdk.analytic.core.database.AnalyticsEventEntity

suspend fun EventInserter(store: EventStore, event: AnalyticsEventEntity): Long {
    // 插入事件到数据库
    var res2 = store.dao.insert(event = event)
    return res2
}
