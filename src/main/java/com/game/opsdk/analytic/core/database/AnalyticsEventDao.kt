/*
 * Declares each read, write and delete performed on analytics_events. Rows count as pending while
 * uploadStatus = 0, and the cleanup query treats uploadStatus = 1 as uploaded. src = 1 picks the
 * rows read by the real-time-named fetches and counts, and src = 0 picks the batch ones. Each
 * status update bumps uploadAttempts and stamps lastUploadTime. Comparing retryCount with
 * maxRetries splits pending rows into retryable and exceeded sets. Every method suspends except
 * getAllEvents, whose Flow re-emits as the table changes.
 */
package com.game.opsdk.analytic.core.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface AnalyticsEventDao {
    
    /**
     * On a primary-key clash the old row is deleted and the new one written in its place, instead
     * of the insert failing. The return value is the row id of the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(event: AnalyticsEventEntity): Long
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(events: List<AnalyticsEventEntity>): List<Long>
    
    /**
     * Rows are matched by primary key id, so an entity whose id is not in the table changes
     * nothing.
     */
    @Update
    suspend fun update(event: AnalyticsEventEntity)
    
    @Update
    suspend fun updateAll(events: List<AnalyticsEventEntity>)
    
    @Delete
    suspend fun delete(event: AnalyticsEventEntity)
    
    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM analytics_events WHERE id = :id")
    suspend fun getById(id: Long): AnalyticsEventEntity?
    
    @Query("SELECT * FROM analytics_events ORDER BY createdAt DESC")
    fun getAllEvents(): Flow<List<AnalyticsEventEntity>>
    
    /**
     * Oldest first, regardless of src or retry counts.
     */
    @Query("SELECT * FROM analytics_events WHERE uploadStatus = 0 ORDER BY createdAt ASC LIMIT :limit")
    suspend fun getUnuploadedEvents(limit: Int = 100): List<AnalyticsEventEntity>
    
    /**
     * Reads pending rows of any src. Within one priority level, older events come first. For
     * example, with maxRetries 3 a row at retryCount 2 is returned here, while a row at retryCount
     * 3 moves to the exceeded queries.
     */
    @Query("SELECT * FROM analytics_events WHERE uploadStatus = 0 AND retryCount < maxRetries ORDER BY priority DESC, createdAt ASC LIMIT :limit")
    suspend fun getRetryableRealTimeEvents(limit: Int = 50): List<AnalyticsEventEntity>
    
    /**
     * Same split as the query above, but ordered purely by age, with no priority ordering.
     */
    @Query("SELECT * FROM analytics_events WHERE uploadStatus = 0 AND retryCount < maxRetries ORDER BY createdAt ASC LIMIT :limit")
    suspend fun getRetryableBatchEvents(limit: Int = 100): List<AnalyticsEventEntity>
    
    /**
     * This is the complement of the retryable sets: pending rows whose retryCount has reached or
     * passed maxRetries.
     */
    @Query("SELECT * FROM analytics_events WHERE uploadStatus = 0 AND retryCount >= maxRetries ORDER BY priority DESC, createdAt ASC LIMIT :limit")
    suspend fun getExceededRetryRealTimeEvents(limit: Int = 50): List<AnalyticsEventEntity>
    
    @Query("SELECT * FROM analytics_events WHERE uploadStatus = 0 AND retryCount >= maxRetries ORDER BY createdAt ASC LIMIT :limit")
    suspend fun getExceededRetryBatchEvents(limit: Int = 100): List<AnalyticsEventEntity>

    /**
     * There is no ORDER BY, so the query does not decide which pending rows fill the limit.
     */
    @Query("SELECT * FROM analytics_events WHERE src = 1 AND uploadStatus = 0 LIMIT :limit")
    suspend fun getUnuploadedRealTimeEvents(limit: Int = 50): List<AnalyticsEventEntity>

    @Query("SELECT * FROM analytics_events WHERE src = 0 AND uploadStatus = 0 LIMIT :limit")
    suspend fun getUnuploadedBatchEvents(limit: Int = 100): List<AnalyticsEventEntity>
    
    @Query("SELECT * FROM analytics_events WHERE src = :src ORDER BY createdAt DESC")
    suspend fun getEventsBySrc(src: Int): List<AnalyticsEventEntity>
    
    // 获取适当数量的批処理事件
    @Query("SELECT * FROM analytics_events WHERE src = 0 AND uploadStatus = 0 LIMIT :batchSize")
    suspend fun getBatchUploadEvents(batchSize: Int = 20): List<AnalyticsEventEntity>
    
    // 统计可用的批処理事件数量
    @Query("SELECT COUNT(*) FROM analytics_events WHERE src = 0 AND uploadStatus = 0")
    suspend fun getBatchEventCount(): Int
    
    /**
     * uploadAttempts rises by one on every call whatever the status. Among these status updates,
     * only updateUploadStatusAndRetryCountByEventId also sets retryCount.
     */
    @Query("UPDATE analytics_events SET uploadStatus = :status, uploadAttempts = uploadAttempts + 1, lastUploadTime = :uploadTime WHERE id = :id")
    suspend fun updateUploadStatus(id: Long, status: Int, uploadTime: Long = System.currentTimeMillis())
    
    /**
     * An empty ids list matches no rows.
     */
    @Query("UPDATE analytics_events SET uploadStatus = :status, uploadAttempts = uploadAttempts + 1, lastUploadTime = :uploadTime WHERE id IN (:ids)")
    suspend fun updateUploadStatusBatch(ids: List<Long>, status: Int, uploadTime: Long = System.currentTimeMillis())
    
    /**
     * The table has no unique index on eventId, so every row sharing this eventId is updated.
     */
    @Query("UPDATE analytics_events SET uploadStatus = :status, uploadAttempts = uploadAttempts + 1, lastUploadTime = :uploadTime WHERE eventId = :eventId")
    suspend fun updateUploadStatusByEventId(eventId: String, status: Int, uploadTime: Long = System.currentTimeMillis())
    
    @Query("UPDATE analytics_events SET uploadStatus = :status, uploadAttempts = uploadAttempts + 1, lastUploadTime = :uploadTime WHERE eventId IN (:eventIds)")
    suspend fun updateUploadStatusByEventIds(eventIds: List<String>, status: Int, uploadTime: Long = System.currentTimeMillis())
    
    /**
     * 在一条语句中更新上传状态并设置重试计数
     */
    @Query("UPDATE analytics_events SET uploadStatus = :status, uploadAttempts = uploadAttempts + 1, retryCount = :retryCount, lastUploadTime = :uploadTime WHERE eventId = :eventId")
    suspend fun updateUploadStatusAndRetryCountByEventId(eventId: String, status: Int, retryCount: Int, uploadTime: Long = System.currentTimeMillis())
    
    /**
     * An empty ids list deletes nothing.
     */
    @Query("DELETE FROM analytics_events WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)
    
    @Query("DELETE FROM analytics_events WHERE eventId = :eventId")
    suspend fun deleteByEventId(eventId: String)
    
    @Query("DELETE FROM analytics_events WHERE eventId IN (:eventIds)")
    suspend fun deleteByEventIds(eventIds: List<String>)
    
    /**
     * Removes rows of any upload status whose createdAt is before cutoffTime.
     */
    @Query("DELETE FROM analytics_events WHERE createdAt < :cutoffTime")
    suspend fun deleteOlderThan(cutoffTime: Long)
    
    @Query("SELECT COUNT(*) FROM analytics_events WHERE uploadStatus = 0")
    suspend fun getPendingEventCount(): Int
    
    @Query("SELECT COUNT(*) FROM analytics_events WHERE src = 1 AND uploadStatus = 0")
    suspend fun getRealTimeEventCount(): Int
    
    @Query("SELECT COUNT(*) FROM analytics_events")
    suspend fun getTotalEventCount(): Int
    
    /**
     * This query tests uploadAttempts, not retryCount. With the default 3, a pending row appears
     * after three recorded attempts even if its retryCount is lower.
     */
    @Query("SELECT * FROM analytics_events WHERE uploadAttempts >= :maxAttempts AND uploadStatus = 0 LIMIT :limit")
    suspend fun getFailedEvents(maxAttempts: Int = 3, limit: Int = 100): List<AnalyticsEventEntity>
    
    /**
     * Rows whose lastUploadTime is null never pass the comparison and are kept.
     */
    @Query("DELETE FROM analytics_events WHERE uploadStatus = 1 AND lastUploadTime < :cutoffTime")
    suspend fun deleteOldUploadedEvents(cutoffTime: Long)
}
