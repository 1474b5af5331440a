/*
 * Keeps analytics events in two places: saveEvent writes one event to the EventStore on the IO
 * dispatcher through insertEvent, while save and drainEvents manage an in-memory map of events
 * waiting for another upload try. save admits retryable events and trims the map toward
 * maxCacheSize; drainEvents hands cached events out and removes them.
 */
package app.analytics2

import abtest.EventRecordMapper
import analytics.EventPriority
import analytics.EventStatus
import analytics.QueuedEvent
import analytics2.EventInserter
import analytics2.EventStore
import com.game.opsdk.analytic.core.database.AnalyticsEventEntity
import com.game.opsdk.utils.log.OpLogUtil
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AnalyticsEventStore(
    internal val repository: EventStore,
    private val enabled: Boolean,
    private val maxCacheSize: Int,
    internal val retentionDays: Int
) {
    /**
     * Cache keyed by eventId, so saving the same event again replaces its entry instead of adding
     * a second one.
     */
    internal val pendingEvents = ConcurrentHashMap<String, QueuedEvent>()

    suspend fun saveEvent(event: QueuedEvent) {
        withContext(Dispatchers.IO) {
            insertEvent(repository, event)
        }
        OpLogUtil.d(" \n 存储事件： ${event.event.eventName} \n  数据：$event")

    }



    /**
     * Takes up to limit events in the map's iteration order, not insertion order; excluded ids
     * stay cached. For example, limit 2 with three cached events, one of them excluded, returns
     * the other two.
     */
    fun drainEvents(limit: Int, excludeEventIds: LinkedHashSet<String>): ArrayList<QueuedEvent> {
        val result = ArrayList<QueuedEvent>()
        val iterator = pendingEvents.values.iterator()
        val toRemove = mutableListOf<String>()

        while (iterator.hasNext() && result.size < limit) {
            val event = iterator.next()
            if (event.eventId !in excludeEventIds) {
                result.add(event)
                toRemove.add(event.eventId)
            }
        }

        // 移除已取出的事件
        toRemove.forEach { pendingEvents.remove(it) }
        return result
    }

    fun save(events: List<QueuedEvent>) {
        if (!enabled || events.isEmpty()) return

        // 筛选需要缓存的事件
        val eventsToCache = ArrayList<QueuedEvent>(events.size)
        val toDeleteIds = ArrayList<String>(events.size)

        events.forEach { event ->
            when (event.uploadStatus) {
                EventStatus.FAILED -> {
                    // Kept only while retryCount is below maxRetries: with maxRetries 3, counts 0
                    // to 2 stay cached and 3 is removed from the map.
                    if (event.retryCount < event.maxRetries) {
                        eventsToCache.add(event)
                    } else {
                        toDeleteIds.add(event.eventId)
                    }
                }
                // Events with any other status are neither cached nor removed.
                EventStatus.RETRYING -> eventsToCache.add(event)
                else -> {

                }
            }
        }

        // 删除需要移除的事件
        if (toDeleteIds.isNotEmpty()) {
            toDeleteIds.forEach { eventId ->
                pendingEvents.remove(eventId)
            }
        }

        // 先计算容量超限情况并清理，再集中写入
        if (eventsToCache.isNotEmpty()) {
            // Counts every incoming event as a new key. For example, maxCacheSize 100 with 95
            // cached and 10 incoming gives overflow 5, so 5 entries go before the 10 are written.
            val overflow = pendingEvents.size + eventsToCache.size - maxCacheSize
            if (overflow > 0) {
                var removed = 0
                val it = pendingEvents.entries.iterator()
                // Eviction follows the map's iteration order and stops once the map is empty, so
                // an incoming batch larger than maxCacheSize is still stored whole.
                while (removed < overflow && it.hasNext()) {
                    it.next()
                    it.remove()
                    removed++
                }
            }
            for (ev in eventsToCache) {
                pendingEvents[ev.eventId] = ev
            }
        }
    }

    companion object {
        /**
         * Maps the queued event to a database row: params and properties become Gson JSON, the
         * status is stored as its code, and priority is stored as 1 for HIGH, else 0.
         */
        internal suspend fun insertEvent(eventsDao:EventStore,queuedEvent: QueuedEvent){
            val gson = EventRecordMapper.gson
            EventInserter(eventsDao, AnalyticsEventEntity(
                eventId = queuedEvent.eventId,
                eventName = queuedEvent.event.eventName,
                src = queuedEvent.event.src,
                eventTimestamp = queuedEvent.event.eventTimestamp,
                eventParams = gson.toJson(queuedEvent.event.eventParams),
                eventProperty = gson.toJson(queuedEvent.event.eventProperty.toMap()),
                createdAt = queuedEvent.createdAt,
                uploadStatus = queuedEvent.uploadStatus.code,
                retryCount = queuedEvent.retryCount,
                lastUploadTime = queuedEvent.lastUploadTime,
                maxRetries = queuedEvent.maxRetries,
                priority = if (queuedEvent.priority == EventPriority.HIGH) 1 else 0
            ))
        }

        internal fun logStorageError(e: Exception) {
            OpLogUtil.e("Storage error: ${e.message}")
        }
    }

}
