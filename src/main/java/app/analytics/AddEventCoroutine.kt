/*
 * Enqueues an event on the client's upload manager, logging instead of throwing when that fails.
 */
package app.analytics

import analytics.QueuedEvent
import com.game.opsdk.utils.log.OpLogUtil

suspend fun addEvent(client: AnalyticsClient, event: QueuedEvent, eventName: String) {
        try {
            client.uploadManager.enqueue(event)
        } catch (e: IllegalStateException) {
            OpLogUtil.w("BISDKClient", "BISDK not initialized, skipping event: $eventName", e)
        } catch (e: Exception) {
            OpLogUtil.e("BISDKClient", "Failed to add event: $eventName", e)
        }
    }
