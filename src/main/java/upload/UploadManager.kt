/*
 * Keeps analytics events in two in-memory queues, one for HIGH priority (real-time) and one for
 * NORMAL (batch), saves each event through AnalyticsEventStore, and sends them through the
 * transport. When a queue runs short, each upload tops itself up from the store. A shared
 * uploadingFlag, checked under realTimeMutex, lets one upload run at a time, and uploadEvents
 * clears it on every exit path. On success, events are marked SUCCESS and dropped from memory. On
 * failure, events with retries left are re-queued and the rest are marked FAILED. A loop on an IO
 * supervisor scope calls flushIfReady while the app is in the foreground.
 */
package upload

import analytics.upload.DefaultEvent
import analytics.upload.ErrorResult
import analytics.upload.EventListener
import analytics.upload.PostEventCoroutine
import analytics.upload.UploadClient
import app.analytics2.UpdateEventStatusCoroutine
import analytics.EventBundleFactory
import analytics.EventPriority
import analytics.EventStatus
import analytics.GlobalEventParam
import analytics.QueuedEvent
import app.analytics2.AnalyticsEventStore
import app.analytics2.ClearExpiredEventsCoroutine
import app.analytics2.CountBatchEventsCoroutine
import app.analytics2.InsertEventsCoroutine
import app.analytics2.QueryBatchEventsCoroutine
import app.analytics2.QueryRealTimeEventsCoroutine
import com.game.opsdk.analytic.core.config.UploadConfig
import com.game.opsdk.utils.log.OpLogUtil
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class UploadManager(
    internal val config: UploadConfig,
    private val transport: EventListener,
    internal val storageManager: AnalyticsEventStore
) {
    /**
     * The scope is created on first use. SupervisorJob keeps one failing launched job from
     * cancelling the scope and the other jobs on it.
     */
    private val scopeLazy = lazy { createScope() }

    private val realTimeQueue = EventQueue()
    private val batchQueue = EventQueue()
    /**
     * True while an upload is in flight. uploadRealTime and uploadBatch set it under
     * realTimeMutex, and every path through them or uploadEvents sets it back to false.
     */
    private val uploadingFlag = MutableStateFlow(false)
    /**
     * Counts NORMAL events enqueued since the last successful batch upload. Recovery sets it to
     * the number of recovered batch events. flushIfReady compares it with batchSize, and
     * hasPendingEvents treats any positive value as pending.
     */
    private val successCount = AtomicLong(0)

    /**
     * Starts at construction time, so the first interval-based flush becomes due flushIntervalMs
     * after the manager is created.
     */
    private val lastBatchFlushTime = AtomicLong(System.currentTimeMillis())
    private val lastRealTimeFlushTime = AtomicLong(System.currentTimeMillis())
    /**
     * Stays null until the first upload, then becomes true after a success or false after an
     * error. Only `== true` turns on preferExceeded, so null and false behave the same way.
     */
    private val lastTransportOk = AtomicReference<Boolean?>(null)

    /**
     * Both uploadRealTime and uploadBatch lock this same mutex, so the two kinds of upload never
     * run at once.
     */
    private val realTimeMutex = Mutex()
    /**
     * Guards batchJob in ensureBatchScheduler and stopBatchScheduler.
     */
    private val batchMutex = Mutex()

    private var batchJob: Job? = null

    /**
     * Checked once without the lock and again inside it, so only the first enqueue launches a
     * scheduler start.
     */
    @Volatile
    private var batchLaunched = false

    private val lock = Any()

    /**
     * Read by ensureBatchScheduler, startBatchScheduler and the scheduler loop. While it is false,
     * no new scheduler starts and a running loop only polls.
     */
    @Volatile
    var inForeground: Boolean = true

    /**
     * The restore job is launched at construction, which also creates the scope.
     */
    init {
        uploadingFlag.asStateFlow()
        // 启动时恢复数据库中未上报的事件
        scopeLazy.value.launch { RestoreTasksLambda(this@UploadManager)() }
    }

    /**
     * 数据库中待上报的事件数
     */
    fun getPendingEventCount(): Int = runBlocking { CountBatchEventsCoroutine(storageManager).run().pendingEvents }

    /**
     * 应用进入后台 / 回到前台
     */
    fun onAppBackground() {
        // Fire-and-forget: the call returns before the lambda runs.
        scopeLazy.value.launch { EnterBackgroundLambda(this@UploadManager)() }
    }

    fun onAppForeground() {
        scopeLazy.value.launch { EnterForegroundLambda(this@UploadManager)() }
    }

    /**
     * 检查是否有待上报的事件
     */
    suspend fun hasPendingEvents(): Boolean {
        // 检查内存队列
        if (realTimeQueue.insertionOrder.isNotEmpty() || batchQueue.insertionOrder.isNotEmpty()) {
            // A non-empty memory queue answers at once, without querying the store.
            return true
        }

        // 检查数据库
        val stats = withContext(Dispatchers.IO) { CountBatchEventsCoroutine(storageManager).run() }
        // Also reports pending when successCount is positive, even if the store counts are zero.
        return stats.batchEvents > 0 || stats.realTimeEvents > 0 || successCount.get() > 0
    }

    /**
     * 停止批量调度器
     */
    suspend fun stopBatchScheduler() {
        // Cancelled under the same mutex that ensureBatchScheduler uses, so a stop cannot
        // interleave with its check-and-start. A later ensureBatchScheduler call will start a new
        // job.
        batchMutex.withLock {
            batchJob?.cancel()
            batchJob = null
            OpLogUtil.d(TAG, "Batch scheduler stopped")
        }
    }

    /**
     * 强制上报所有待上报事件
     */
    suspend fun uploadAll() {
        // 先上报实时事件
        uploadRealTime()

        // 再上报批量事件
        uploadBatch()
    }

    /**
     * 恢复待上报事件
     */
    suspend fun recoverPendingEvents() {
        // Any exception from the store steps is logged and swallowed, so callers get no failure
        // signal.
        try {
            // 先清理过期事件
            withContext(Dispatchers.IO) { ClearExpiredEventsCoroutine(storageManager) }
            OpLogUtil.d(TAG, "Cleaned up expired events before recovering pending events")
            
            // 从数据库中获取待上报事件并恢复到内存队列
            val realTimeEvents = withContext(Dispatchers.IO) {
                // Runs with no excluded ids, preferExceeded false and a limit of 50.
                QueryBatchEventsCoroutine(
                    storageManager,
                    emptySet(),
                    false,
                    50
                ).run()
            }
            realTimeEvents.forEach { realTimeQueue.enqueue(it) }
            OpLogUtil.d(TAG, "Recovered ${realTimeEvents.size} real-time events from database")

            // 恢复批量事件
            val batchEvents = withContext(Dispatchers.IO) {
                // Runs with no excluded ids, preferExceeded false and a limit of 100.
                QueryRealTimeEventsCoroutine(
                    storageManager,
                    emptySet(),
                    false,
                    100
                )
            }
            batchEvents.forEach { batchQueue.enqueue(it) }
            OpLogUtil.d(TAG, "Recovered ${batchEvents.size} batch events from database")
            
            // 更新计数器
            successCount.set(batchEvents.size.toLong())
            
            // 有批量事件且启用批量上报时，启动批量发送定时器
            if (batchEvents.isNotEmpty() && config.batchConfig.enabled) {
                // The scheduler starts before the immediate check, so periodic checks keep going
                // even if this flush does not fire.
                ensureBatchScheduler()
                // 立即检查是否需要发送批量事件
                flushIfReady()
            }
            
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "Failed to recover pending events", e)
        }
    }

    /**
     * 触发实时上报
     */
    suspend fun uploadRealTime() {
        // Returns before touching the queue when real-time upload is disabled or GlobalEventParam
        // is not initialized, so queued events stay where they are.
        if (!config.realTimeConfig.enabled || !GlobalEventParam.getInstance()
                .isInitialized() || !GlobalEventParam.getInstance().isSdkInitialized()
        ) {
            OpLogUtil.d(
                TAG,
                "实时上报未启用或未初始化,${config.realTimeConfig.enabled},${
                    !(GlobalEventParam.getInstance()
                        .isInitialized() && GlobalEventParam.getInstance().isSdkInitialized())
                }"
            )
            return
        }

        // uploadEvents runs inside this lock, so the lock is held through the network call. A
        // second caller suspends here until that upload finishes, then finds the flag cleared and
        // proceeds.
        realTimeMutex.withLock {
            if (uploadingFlag.value) {
                OpLogUtil.d(TAG, "正在上报中，跳过本次实时上报")
                return
            }

            uploadingFlag.value = true
            try {
                OpLogUtil.d(TAG, "触发实时上报")
                // 从内存队列获取事件
                val events = mutableListOf<QueuedEvent>()
                // dequeue yields null once the queue is empty, so fewer than maxConcurrentUploads
                // events may be collected. For example, with a max of 5 and 2 queued events, 3
                // more are requested from the store.
                repeat(config.realTimeConfig.maxConcurrentUploads) {
                    realTimeQueue.dequeue()?.let { events.add(it) }
                }

                OpLogUtil.d(TAG, "从内存队列获取事件: ${events.size}")

                // 如果需要获取更多事件，从数据库补充
                if (events.size < config.realTimeConfig.maxConcurrentUploads) {
                    OpLogUtil.d(TAG, "从数据库补充事件，需要补充: ${config.realTimeConfig.maxConcurrentUploads - events.size} 条")

                    val needMore = config.realTimeConfig.maxConcurrentUploads - events.size
                    // 传入已获取的事件ID，并按上次上报结果决定是否优先获取超过限制的事件
                    val preferExceeded = lastTransportOk.get() == true
                    val moreEvents =
                        withContext(Dispatchers.IO) {
                            // Ids already taken from memory are passed in, so the store does not
                            // return them again.
                            QueryBatchEventsCoroutine(
                                storageManager,
                                events.map { it.eventId }.toSet(),
                                preferExceeded,
                                needMore
                            ).run()
                        }
                    events.addAll(moreEvents)

                    // 日志记录获取到的重试或失败事件数量
                    val retryCount =
                        moreEvents.count { it.uploadStatus == EventStatus.RETRYING || it.uploadStatus == EventStatus.FAILED }
                    // Counts events whose retryCount has reached maxRetries; used only for the log
                    // line.
                    val exceedLimitCount = moreEvents.count { it.retryCount >= it.maxRetries }
                    OpLogUtil.d(
                        TAG,
                        "从数据库获取到事件: ${moreEvents.size} 条，其中可重试事件: $retryCount 条，超过限制次数: $exceedLimitCount 条，优先获取超过限制: $preferExceeded"
                    )
                }

                OpLogUtil.d(TAG, "准备上报的事件总数: ${events.size}")
                // uploadEvents clears the flag itself, so only the empty branch clears it here.
                if (events.isNotEmpty()) {
                    uploadEvents(events, true)
                } else {
                    OpLogUtil.d(TAG, "没有需要上报的实时事件")
                    uploadingFlag.value = false
                }

            } catch (e: Exception) {
                OpLogUtil.e(TAG, "实时上报过程中发生异常", e)
                // Clears the flag so an exception does not block every later upload.
                uploadingFlag.value = false
            }
        }
    }

    /**
     * 入队单个事件
     */
    suspend fun enqueue(event: QueuedEvent) {
        if (!batchLaunched) {
            synchronized(lock) {
                if (!batchLaunched) {
                    batchLaunched = true
                    // Launched rather than awaited. The NORMAL branch below also calls
                    // ensureBatchScheduler directly.
                    scopeLazy.value.launch { ensureBatchScheduler() }
                }
            }
        }

        // 保存到数据库
        storageManager.saveEvent(event)

        // 根据优先级加入相应队列
        when (event.priority) {
            // uploadRealTime is awaited, so enqueueing a HIGH event can suspend through a whole
            // upload.
            EventPriority.HIGH -> {
                realTimeQueue.enqueue(event)
                // 立即处理实时事件
                uploadRealTime()
            }

            EventPriority.NORMAL -> {
                batchQueue.enqueue(event)
                // Each NORMAL event moves the count toward batchSize for flushIfReady.
                successCount.incrementAndGet()
                ensureBatchScheduler()
                // 检查是否需要立即刷新批量队列
                flushIfReady()
            }
        }
    }

    /**
     * 检查是否需要刷新批量队列
     */
    suspend fun flushIfReady() {
        // Returns without flushing when batch upload is disabled or GlobalEventParam is not
        // initialized.
        if (!config.batchConfig.enabled || !GlobalEventParam.getInstance()
                .isInitialized() || !GlobalEventParam.getInstance().isSdkInitialized()
        ) {
            return
        }

        val currentTime = System.currentTimeMillis()
        val timeSinceLastBatchFlush = currentTime - lastBatchFlushTime.get()
        // Number of NORMAL events enqueued since the last batch success, or since recovery set it.
        val needFlushNumber = successCount.get()

        // 检查批量队列条件
        val shouldFlushBatch = needFlushNumber >= config.batchConfig.batchSize ||
                timeSinceLastBatchFlush >= config.batchConfig.flushIntervalMs ||
                realTimeQueue.insertionOrder.isNotEmpty() // 有实时事件时，也要批量上报

        // 只有内存条件不满足时才查询数据库统计
        val batchShouldFlush: Boolean = when {
            // Example: batchSize 20, a count of 5, 3000 ms since the last flush with a 10000 ms
            // interval, and an empty real-time queue. None of the memory conditions hold, so the
            // store's batch count decides, and a count of 25 triggers a flush.
            shouldFlushBatch -> true
            // The store is queried only when none of the memory conditions hold.
            withContext(Dispatchers.IO) { CountBatchEventsCoroutine(storageManager).run() }
                .batchEvents >= config.batchConfig.batchSize -> true
            else -> {
                false
            }
        }
        if (batchShouldFlush) {
            uploadBatch()
        }
    }

    /**
     * 触发批量上报
     */
    suspend fun uploadBatch() {
        // Shares realTimeMutex and uploadingFlag with uploadRealTime, so a real-time upload in
        // progress makes this call wait or skip.
        realTimeMutex.withLock {
            if (uploadingFlag.value) {
                OpLogUtil.d(TAG, "正在上报中，跳过本次微批上报")
                return
            }

            uploadingFlag.value = true
            try {
                OpLogUtil.d(TAG, "触发微批上报")
                // 从内存队列获取事件
                val events = mutableListOf<QueuedEvent>()
                // batchSize caps the total taken from all sources combined.
                val maxBatchEvents = config.batchConfig.batchSize
                
                // 记录已添加的事件ID以避免重复
                val addedEventIds = LinkedHashSet<String>()
                
                // 首先从批量队列获取事件
                repeat(minOf(maxBatchEvents, batchQueue.eventsById.size)) {
                    batchQueue.dequeue()?.let {
                        if (!addedEventIds.contains(it.eventId)) {
                            events.add(it)
                            addedEventIds.add(it.eventId)
                        }
                    }
                }
                
                // 如果批量事件不够，再从实时队列获取
                if (events.size < maxBatchEvents) {
                    // Real-time events fill any room left, so a batch upload can also send HIGH
                    // events.
                    val needMore = maxBatchEvents - events.size
                    repeat(needMore) {
                        realTimeQueue.dequeue()?.let {
                            if (!addedEventIds.contains(it.eventId)) {
                                events.add(it)
                                addedEventIds.add(it.eventId)
                            }
                        }
                    }
                }

                // 如果内存队列中的事件不足最大上报限制，从内存缓存补充
                if (events.size < maxBatchEvents) {
                    // Takes up to needFromMemory events from the store's drainEvents, passing the
                    // ids already chosen. The result is filtered again against addedEventIds.
                    val needFromMemory = maxBatchEvents - events.size
                    // 传入已添加的事件ID以避免重复
                    val memoryEvents = storageManager.drainEvents(needFromMemory, addedEventIds)
                    
                    // 添加到events并记录ID
                    memoryEvents.forEach {
                        if (!addedEventIds.contains(it.eventId)) {
                            events.add(it)
                            addedEventIds.add(it.eventId)
                        }
                    }
                    
                    OpLogUtil.d(TAG, "从内存缓存取出事件: ${memoryEvents.size} 条（已从内存删除）")
                }
                
                // 如果仍然不足，从数据库补充
                if (events.size < maxBatchEvents) {
                    // The store is the last source and is asked only for the remaining gap.
                    val needMore = maxBatchEvents - events.size
                    // 传入已获取的所有事件ID，避免重复获取
                    val preferExceeded = lastTransportOk.get() == true
                    val moreEvents =
                        withContext(Dispatchers.IO) {
                            // All ids chosen so far are passed in as exclusions.
                            QueryRealTimeEventsCoroutine(
                                storageManager,
                                addedEventIds,
                                preferExceeded,
                                needMore
                            )
                        }
                    
                    // 添加数据库事件并记录ID
                    events.addAll(moreEvents)
                    // Records the new ids so addedEventIds matches the full list.
                    moreEvents.forEach { addedEventIds.add(it.eventId) }
                    
                    // 日志记录获取到的重试或失败事件数量
                    val retryCount =
                        moreEvents.count { it.uploadStatus == EventStatus.RETRYING || it.uploadStatus == EventStatus.FAILED }
                    val exceedLimitCount = moreEvents.count { it.retryCount >= it.maxRetries }
                    OpLogUtil.d(
                        TAG,
                        "从数据库获取到微批事件: ${moreEvents.size} 条，其中可重试事件: $retryCount 条，超过限制次数: $exceedLimitCount 条，优先获取超过限制: $preferExceeded"
                    )
                }

                // As in uploadRealTime, uploadEvents clears the flag itself.
                if (events.isNotEmpty()) {
                    uploadEvents(events, false)
                } else {
                    OpLogUtil.d(TAG, "没有需要上报的微批事件")
                    uploadingFlag.value = false
                }

            } catch (e: Exception) {
                OpLogUtil.e(TAG, "微批上报过程中发生异常", e)
                uploadingFlag.value = false
            }
        }
    }

    /**
     * 确保批量调度器运行
     */
    internal suspend fun ensureBatchScheduler() {
        // Check-and-start runs under batchMutex, so concurrent callers start at most one job. `!=
        // true` covers both a null job and a finished one.
        batchMutex.withLock {
            if (batchJob?.isActive != true) {
                if (!inForeground) {
                    OpLogUtil.d(TAG, "App in background, skipping batch scheduler start")
                } else {
                    startBatchScheduler()
                }
            }
        }
    }

    /**
     * 实际执行上报
     */
    private suspend fun uploadEvents(events: List<QueuedEvent>, isRealTime: Boolean) {
        // Clears the flag on an empty list, because callers rely on it being released.
        if (events.isEmpty()) {
            uploadingFlag.value = false
            return
        }

        try {

            // 构建事件bundle
            val eventBundle = EventBundleFactory.createEventBundle(events)

            // 通过传输层发送
            val result = withContext(
                Dispatchers.Main
            ) {
                // Sent on the Main dispatcher. If transport is not an UploadClient, the cast
                // throws, and the catch below treats that as a failed upload.
                PostEventCoroutine(
                    transport as UploadClient, eventBundle
                ).execute()
            }

            // A result that is neither DefaultEvent nor ErrorResult runs no handler and leaves
            // lastTransportOk unchanged. The finally block still clears the flag.
            when (result) {
                is DefaultEvent -> {
                    lastTransportOk.set(true)
                    onUploadSuccess(events, isRealTime)
                }

                is ErrorResult -> {
                    lastTransportOk.set(false)
                    onUploadFailed(events, result.message, isRealTime)
                }
            }

        } catch (e: Exception) {
            lastTransportOk.set(false)
            onUploadFailed(events, e.message ?: "Unknown error", isRealTime)
        } finally {
            // Runs after the success or failure handling, so the flag is released only once that
            // work is done.
            uploadingFlag.value = false
        }
    }

    /**
     * 上报成功处理
     */
    private suspend fun onUploadSuccess(events: List<QueuedEvent>, isRealTime: Boolean) {
        try {
            // Logs each event while collecting its id.
            val successIds = events.map {
                OpLogUtil.d(
                    TAG,
                    "Successfully   id : ${it.eventId}  name : ${it.event.eventName}" +
                            " (isRealTime: $isRealTime)"
                )
                it.eventId
            }
            val successEventIds = successIds.toSet()
            // 更新数据库中成功事件的状态
            withContext(Dispatchers.IO) {
                // Marks the events SUCCESS in the store, then removes their ids from the store's
                // pendingEvents.
                UpdateEventStatusCoroutine(
                    EventStatus.SUCCESS,
                    storageManager,
                    successIds
                ).run()
            }
            successIds.forEach {
                storageManager.pendingEvents.remove(it)
            }
            // 根据事件类型，从内存队列中移除已上报成功的事件
            if (isRealTime) {
                // A real-time upload only cleans realTimeQueue. A batch upload cleans both queues,
                // because uploadBatch may also take events from realTimeQueue.
                removeUploadedFromMemory(realTimeQueue, successEventIds)
            } else {
                removeUploadedFromMemory(batchQueue, successEventIds)
                removeUploadedFromMemory(realTimeQueue, successEventIds)
            }

            // 更新计数器
            if (!isRealTime) {
                // A batch success restarts both of flushIfReady's triggers: the interval timer and
                // the event count.
                lastBatchFlushTime.set(System.currentTimeMillis())
                successCount.set(0)
            } else {
                lastRealTimeFlushTime.set(System.currentTimeMillis())
            }

            OpLogUtil.d(
                TAG, "Successfully uploaded and cleaned ${events.size} events" +
                        " (isRealTime: $isRealTime)"
            )

        } catch (e: Exception) {
            // Errors while recording success are logged only, and the caller still treats the
            // upload as done.
            OpLogUtil.e(TAG, "Failed to handle upload success", e)
        }
    }

    /**
     * 上报失败处理
     */
    private suspend fun onUploadFailed(
        events: List<QueuedEvent>, message: String, isRealTime: Boolean
    ) {
        val retryable = mutableListOf<QueuedEvent>()
        val failed = mutableListOf<QueuedEvent>()
        OpLogUtil.d(TAG, "本次上报失败，本次上报的协议为 (isRealTime: $isRealTime)")

        events.forEach { event ->
            when {
                // An event is retryable only if it is under maxRetries and already FAILED or
                // RETRYING. An event in any other status goes to the failed list, even on its
                // first failure. Example: retryCount 1, maxRetries 3 and status RETRYING is
                // re-queued.
                event.retryCount < event.maxRetries && event.uploadStatus in listOf(
                    EventStatus.FAILED, EventStatus.RETRYING
                ) -> {
                    // Goes back into the queue that matches this upload's type, marked RETRYING.
                    val failedEvent = event.withStatus(EventStatus.RETRYING)
                    retryable.add(failedEvent)
                    if (isRealTime) {
                        realTimeQueue.enqueue(failedEvent)
                    } else
                        batchQueue.enqueue(failedEvent)
                    OpLogUtil.d(TAG, "重试事件：优先级：${failedEvent.priority}  :  retry count -> 第${failedEvent.retryCount}次重试：，事件名称：${failedEvent.event.eventName}，事件ID：${failedEvent.eventId}")
                }

                else -> {
                    // Everything that is not retryable is collected as FAILED.
                    failed.add(event.withStatus(EventStatus.FAILED))
                }
            }
        }
        // 先将可重试事件覆盖到数据库
        if (retryable.isNotEmpty()) {
            // A map of id to retryCount is written to the store before the async lambda is
            // launched.
            val retryableMap = retryable.associate { it.eventId to it.retryCount }
            withContext(Dispatchers.IO) { InsertEventsCoroutine(storageManager, retryableMap).run() }
            // 异步处理可重试事件
            scopeLazy.value.launch {
                // Launched, not awaited, so onUploadFailed returns before this work finishes.
                SaveBatchLambda(this@UploadManager, retryable)()
            }
        }
        //将失败的事件标记
        if (failed.isNotEmpty()) {
            val failedEventIds = failed.map { it.eventId }
            // 先更新数据库状态为失败
            withContext(Dispatchers.IO) {
                // The store is updated to FAILED before FlushBatchLambda is launched.
                UpdateEventStatusCoroutine(
                    EventStatus.FAILED,
                    storageManager,
                    failedEventIds
                ).run()
            }
            // 异步处理失败事件
            scopeLazy.value.launch {
                FlushBatchLambda(this@UploadManager, failed)()
            }
        }

        // Logs the failure message with the retryable, failed and total counts.
        OpLogUtil.e(
            TAG, "Upload failed: $message," + "\n" + " retryable:" + "本次事件总集中,标记为重试的事件总数有 ${retryable.size}\n" + ", failed:" + "本次事件总集中，标记为失败事件总数 ${failed.size} " + "\n" + " 本次上报事件的总数有 ${events.size}"
        )
    }

    /**
     * 开启批量定时器
     */
    private fun startBatchScheduler() {
        // Checked here as well as in ensureBatchScheduler.
        if (!inForeground) {
            OpLogUtil.d(TAG, "App in background, skipping batch scheduler start")
            return
        }

        // The job is kept in batchJob so stopBatchScheduler can cancel it.
        batchJob = scopeLazy.value.launch {
            while (isActive) {
                try {
                    if (inForeground) {
                        flushIfReady()
                    }
                    // In the background, the loop waits 10000 ms and skips to the next pass, never
                    // reaching the divided delay.
                    val checkInterval = if (inForeground) {
                        config.batchConfig.flushIntervalMs
                    } else {
                        // 在后台时不执行批量任务
                        delay(10000) // 每10秒检查一次是否回到前台
                        continue
                    }
                    // Checks run several times per interval. For example, a 30000 ms interval with
                    // a divisor of 3 would check every 10000 ms.
                    delay(checkInterval / EventConfig.BATCH_CHECK_INTERVAL_DIVISOR)
                } catch (e: kotlinx.coroutines.CancellationException) {
                    // 协程被取消时，循环正常退出
                    break
                }
            }
        }
        // Logged right after the launch, before the loop has run.
        OpLogUtil.d(TAG, "Batch scheduler started (app in foreground)")
    }

    companion object {
        private const val TAG = "UploadManager"

        private fun createScope() = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /**
         * Removes matching ids from the queue's eventsById map and counts the hits for the log.
         * Returns at once when either collection is empty.
         */
        private fun removeUploadedFromMemory(queue: EventQueue, uploadedIds: Set<String>) {
            if (uploadedIds.isEmpty() || queue.insertionOrder.isEmpty()) return

            var removedCount = 0
            uploadedIds.forEach { id -> if (queue.eventsById.remove(id) != null) removedCount++ }
            if (removedCount > 0) OpLogUtil.d(
                TAG,
                "从内存队列中移除了 $removedCount 个已上报成功的事件"
            )
        }
    }
}
