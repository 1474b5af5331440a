/*
 * Reports one collector event through the adapter's trackEvent with the fixed type 101, so it
 * passes the same initialized check and IO dispatch as caller events.
 */
package app.analytics.bisdk

import com.game.opsdk.utils.log.OpLogUtil

class SystemEventReportJob (
    val adapter: BisAnalyticsAdapter,
    val eventName: String,
    val eventParams: MutableMap<String, Any>
) {
    fun execute() {
        try {
            adapter.trackEvent(eventName, 101, eventParams)
            OpLogUtil.d("BISDKAdapter", "事件发送: $eventName")
        } catch (e: Exception) {
            OpLogUtil.e("BISDKAdapter", "Failed to report system event: $eventName", e)
        }
    }
}
