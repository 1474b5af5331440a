/*
 * Stores one queued event through insertEvent with the store's repository; an exception is passed
 * to logStorageError rather than rethrown.
 */
package app.analytics2

import analytics.QueuedEvent

internal class EventSendTask(
    private val storage: AnalyticsEventStore,
    private val event: QueuedEvent
) {
    suspend fun run() {
        try {
            AnalyticsEventStore.insertEvent(storage.repository, event)
        } catch (e: Exception) {
            AnalyticsEventStore.logStorageError(e)
        }
    }
}
