/*
 * Holds one immutable event in the upload queue together with its priority, upload status and
 * retry bookkeeping. Status changes produce a new copy through withStatus.
 */
package analytics

import com.game.opsdk.analytic.core.model.AnalyticsEvent

/**
 * 带状态的事件包装
 */
data class QueuedEvent(
    val eventId: String,
    val event: AnalyticsEvent,
    val priority: EventPriority,
    val uploadStatus: EventStatus,
    val retryCount: Int, // 当前重试次数
    val maxRetries: Int, // 最大重试次数
    val createdAt: Long, // 创建时间戳
    val lastUploadTime: Long? = null // 最后上传时间
) {
    /**
     * 创建下一个重试状态
     */
    fun withStatus(status: EventStatus): QueuedEvent {
        // SUCCESS stamps lastUploadTime with the current time. RETRYING raises retryCount, for
        // example from 2 to 3. Any other status changes only uploadStatus, and maxRetries is not
        // checked here.
        return copy(
            uploadStatus = status,
            lastUploadTime = if (status == EventStatus.SUCCESS) System.currentTimeMillis() else lastUploadTime,
            retryCount = if (status == EventStatus.RETRYING) retryCount + 1 else retryCount
        )
    }
}
