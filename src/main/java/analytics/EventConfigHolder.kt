/*
 * BisEventTracker sends the DAILY_ACTIVE and ATTRIBUTION codes as event types.
 */
package analytics

/**
 * 事件协议类型，code 为事件的 src（事件类型）
 */
enum class EventConfigHolder(val code: Int) {
    DAILY_ACTIVE(101),
    BEHAVIOR_EVENT(102),
    AD_BEHAVIOR(103),
    ATTRIBUTION(104)
}
