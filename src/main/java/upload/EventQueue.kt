/*
 * First-in, first-out queue of events that ignores repeated eventIds. The map holds each event and
 * the queue holds the order of ids, so both must be updated together.
 */
package upload

import analytics.QueuedEvent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * 事件队列管理器
 */
class EventQueue {
    internal val eventsById = ConcurrentHashMap<String, QueuedEvent>()

    internal val insertionOrder = ConcurrentLinkedQueue<String>() // 记录原始插入顺序，只保留 eventId

    fun enqueue(event: QueuedEvent) {
        val id = event.eventId
        // A duplicate id is dropped, so an event sits in the queue at most once while its map
        // entry exists.
        if (eventsById.containsKey(id)) return
        eventsById[id] = event
        insertionOrder.offer(id)
    }

    /**
     * 按照最初的 enqueue 顺序返回事件
     */
    fun dequeue(): QueuedEvent? {
        while (!insertionOrder.isEmpty()) {
            val id = insertionOrder.poll() ?: break
            // An id with no map entry is skipped and polling moves on to the next id.
            eventsById.remove(id)?.let { return it }
        }
        return null
    }

}
