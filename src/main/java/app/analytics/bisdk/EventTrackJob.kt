/*
 * Sends one event to BISDKFacade.trackEvent, logging any Exception so a failing event does not
 * fail the coroutine that runs it.
 */
package app.analytics.bisdk

import app.abtest.BISDKFacade
import com.game.opsdk.utils.log.OpLogUtil

class EventTrackJob (
    val eventName: String,
    val eventType: Int,
    val eventParams: MutableMap<String, Any>
) {
    fun execute() {
        try {
            BISDKFacade.trackEvent(eventName, eventType, eventParams)
        } catch (e: Exception) {
            OpLogUtil.e("BISDKAdapter", "Failed to track event to BISDK: $eventName", e)
        }
    }
}
