/*
 * Fills a list of up to maxCount queued events from as many as three repository queries, run in
 * order on the IO dispatcher, and stops early once the limit is met. The order depends on
 * isStartupQuery: startup asks for exceeded-retry, then retryable, then unuploaded batches, while
 * the scheduled path asks for retryable, then unuploaded, then exceeded-retry. Every batch drops
 * ids that are in the caller's exclusion set or in the store's pendingEvents keys.
 */
package app.analytics2

import abtest.toEventRecords
import analytics2.ExceededRetryBatchCoroutine
import analytics2.RetryableBatchCoroutine
import analytics2.UnuploadedBatchFetcher
import analytics.QueuedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * queryRealTimeEvents：实时查询未上传事件
 *
 * @param maxCount 最大数量
 * @param excludeEventIds 要排除的事件ID
 * @param isStartupQuery 是否是启动查询
 * @return 事件列表
 */
private suspend fun AnalyticsEventStore.queryRealTimeEvents(maxCount: Int,
                                                excludeEventIds: Set<String>,
                                                isStartupQuery: Boolean): List<QueuedEvent> {
    val events = mutableListOf<QueuedEvent>()
    // Merging in the pendingEvents keys keeps events the store already holds as pending from being
    // returned again.
    val allExcludedIds = excludeEventIds + pendingEvents.keys.toSet()

    // 第一步：查询第一批事件
    val retryableCount = maxCount
    val retryableEvents = if (isStartupQuery) {
        //启动查询：查询超出重试限制的事件
        withContext(Dispatchers.IO) {
            // Each query requests the wanted count plus the number of excluded ids, so enough rows
            // survive filtering even if every excluded id comes back; e.g. maxCount 50 with 5
            // excluded ids requests 55.
            ExceededRetryBatchCoroutine(retryableCount + allExcludedIds.size, repository).execute()
        }
    } else {
        //定时：查询可重试的事件
        withContext(Dispatchers.IO) {
            RetryableBatchCoroutine(retryableCount + allExcludedIds.size, repository).execute()
        }
    }

    val filteredRetryableEntities =
        retryableEvents.filter { !allExcludedIds.contains(it.eventId) }

    events.addAll(filteredRetryableEntities.toEventRecords())
    // With maxCount 0 this returns an empty list right after the first query.
    if (events.size >= maxCount) {
        return events.take(maxCount)
    }

    // 第二步：查询更多事件（补充到限制内）
    val remainingCount = maxCount - events.size
    // Steps two and three also skip ids already collected, because an event can appear in more
    // than one query's results.
    val existingEventIds1 = events.map { it.eventId }.toSet()
    val unuploadedEvents = if (isStartupQuery) {
        //启动查询：查询可重试的事件
        withContext(Dispatchers.IO) {
            RetryableBatchCoroutine(remainingCount + allExcludedIds.size, repository).execute()
        }
    } else {
        //定时：查询未上传的新事件
        withContext(Dispatchers.IO) {
            UnuploadedBatchFetcher(repository, remainingCount + allExcludedIds.size)
        }
    }

    val filteredUnuploadedEntities = unuploadedEvents.filter {
        !allExcludedIds.contains(it.eventId) && !existingEventIds1.contains(it.eventId)
    }.take(remainingCount)

    // 转换为 QueuedEvent
    events.addAll(filteredUnuploadedEntities.toEventRecords())

    if (events.size >= maxCount) {
        return events.take(maxCount)
    }

    // 第三步：查询剩余事件
    val finalRemainingCount = maxCount - events.size
    // Recomputed after step two so the last step skips rows from both earlier batches.
    val existingEventIds =
        events.map { it.eventId }.toSet() // 获取所有已包含的事件ID
    val uploadingEvents = if (isStartupQuery) {
        //启动查询：查询未上传的事件
        withContext(Dispatchers.IO) {
            UnuploadedBatchFetcher(repository, finalRemainingCount + allExcludedIds.size)
        }
    } else {
        //定时：查询超出重试限制的事件
        withContext(Dispatchers.IO) {
            ExceededRetryBatchCoroutine(finalRemainingCount + allExcludedIds.size, repository).execute()
        }
    }

    val filteredUnuploadingEntities = uploadingEvents.filter {
        !allExcludedIds.contains(it.eventId) && !existingEventIds.contains(it.eventId)
    }.take(finalRemainingCount)

    events.addAll(filteredUnuploadingEntities.toEventRecords())

    return events.take(maxCount)
}

internal suspend fun QueryRealTimeEventsCoroutine(
    storage: AnalyticsEventStore,
    excludeEventIds: Set<String>,
    isStartupQuery: Boolean,
    maxCount: Int
) = storage.queryRealTimeEvents(maxCount, excludeEventIds, isStartupQuery)
