/*
 * Each instance is one row of the Room table named by DataConfig.TABLE_NAME. A row holds an
 * event's id, name, source, timestamp, and its params and properties as strings, plus upload
 * bookkeeping: status, attempts, last upload time, priority and retry counters. The computed
 * properties read only these fields and the clock, so callers can decide on retry or expiry from a
 * loaded row. isExpired becomes true once more than 86,400,000 ms (24 hours) have passed since
 * createdAt.
 */
package com.game.opsdk.analytic.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 统计事件数据实体类
 */
@Entity(tableName = DataConfig.TABLE_NAME)
data class AnalyticsEventEntity(
    /**
     * 主键
     */
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    /**
     * 事件ID
     */
    @ColumnInfo(name = "event_id")
    val eventId: String,
    /**
     * 事件名称
     */
    @ColumnInfo(name = "event_name")
    val eventName: String,
    /**
     * 事件来源
     */
    @ColumnInfo(name = "src")
    val src: Int,
    /**
     * 事件时间戳
     */
    @ColumnInfo(name = "event_timestamp")
    val eventTimestamp: Long,
    /**
     * 事件参数
     */
    @ColumnInfo(name = "event_params")
    val eventParams: String,
    /**
     * 事件属性
     */
    @ColumnInfo(name = "event_property")
    val eventProperty: String,
    /**
     * 创建时间
     */
    @ColumnInfo(name = "created_at")
    val createdAt: Long = System.currentTimeMillis(),
    /**
     * 上传状态，取值见 UploadStatus
     */
    @ColumnInfo(name = "upload_status")
    val uploadStatus: Int = UploadStatus.NOT_UPLOADED,
    /**
     * 上传尝试次数
     */
    @ColumnInfo(name = "upload_attempts")
    val uploadAttempts: Int = 0,
    /**
     * 上次上传时间
     */
    @ColumnInfo(name = "last_upload_time")
    val lastUploadTime: Long? = null,
    /**
     * 事件优先级
     */
    @ColumnInfo(name = "priority")
    val priority: Int = 1,
    /**
     * 最大重试次数
     */
    @ColumnInfo(name = "max_retries")
    val maxRetries: Int = 1,
    /**
     * 重试次数
     */
    @ColumnInfo(name = "retry_count")
    val retryCount: Int = 0
) {
    /**
     * Integer codes stored in upload_status. canRetry accepts only codes 3 and 4, and only while
     * retryCount is below maxRetries; with the defaults of 0 and 1, a failed row can be retried
     * once.
     */
    object UploadStatus {
        /**
         * This is the default for new rows, and canRetry rejects it, so a fresh event is never
         * retryable until it is marked failed.
         */
        const val NOT_UPLOADED = 0
        const val UPLOADING_FAILED = 3
        const val UPLOADED_FAILED = 4
    }

// 计算属性
    val canRetry: Boolean
        get() = retryCount < maxRetries && uploadStatus in listOf(
            UploadStatus.UPLOADING_FAILED,
            UploadStatus.UPLOADED_FAILED
        )

    // 创建超过一天即视为过期
    val isExpired: Boolean
        get() = System.currentTimeMillis() - createdAt > 86400000L
}
