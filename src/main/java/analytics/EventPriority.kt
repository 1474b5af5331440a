/*
 * Only two levels exist; HIGH comes first in ordinal order.
 */
package analytics

/**
 * 事件优先级：HIGH 走实时上报队列，NORMAL 走批量上报队列
 */
enum class EventPriority {
    HIGH,
    NORMAL
}
