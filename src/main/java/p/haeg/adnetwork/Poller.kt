/*
 * Repeatedly calls a content supplier on a coroutine until it yields a non-null value, the attempt
 * limit is hit or the overall timeout expires, then hands the result to a callback on the callback
 * dispatcher. The wait between attempts starts from a duration learned on earlier runs, stored as
 * JSON under a key derived from the params, and grows as attempts accumulate. Instances come only
 * from create, which starts polling at once; stop cancels the work, and waitToFinish blocks a
 * background thread until it ends. Afterwards, a successful run's duration is added to the stored
 * stats.
 */
package p.haeg.adnetwork

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal class AdPoller<T> private constructor(
    val params: PollerParams
) {
    private var pollJob: Job? = null
    private var cancelJob: Job? = null
    private val attemptCount = AtomicInteger(0)
    private var pollingDuration: Long = params.initialDelayMS
    private var durationStore: DynamicPollerStats? = null

    private var storageKey: String? = params.sharedPrefKeyForStats?.let {
        "dynamic_poller_durations_${it}"
    }

    /**
     * Counts one attempt. Every delayMultiplier-th attempt doubles the delay, or sets it to the
     * attempt count when the delay is 0. With a multiplier of 3 and 100 ms, attempts 1 and 2 keep
     * 100 and attempt 3 gives 200.
     */
    private fun nextDelay(currentDelay: Long, delayMultiplier: Int): Long {
        attemptCount.incrementAndGet()
        return if (attemptCount.get() % delayMultiplier == 0) {
            if (currentDelay == 0L) attemptCount.get().toLong() else currentDelay * 2
        } else {
            currentDelay
        }
    }

    /**
     * True once the attempt count has reached a positive maxIteration; a maxIteration of 0 or less
     * never stops the loop.
     */
    private fun isWithinAttemptLimit(): Boolean =
        params.maxIteration in 1..attemptCount.get()

    // Cancels the poll job shortly after the polling timeout has passed
    private fun scheduleJobCancel() {
        cancelJob = params.coroutineScope.launch {
            delay(params.maxDurationMS + 2)
            pollJob?.cancel()
        }
    }

    private fun reportResult(result: T?, pollingDuration: Long) {
        if (result == null) {
        } else {
        }
    }

    private fun deliverResult(result: T?, duration: Long, callback: (T?) -> Unit) {
        reportResult(result, duration)
        callback(result)
    }

    private fun getStoredDuration(): Long {
        storageKey?.also { key ->
            if (key.isNotBlank()) {
                val serialized = LocalStorage.getInstance().getString(key, null)
                // A missing or unparsable entry leaves the store null, so a fresh empty store is
                // created and the current duration is returned.
                durationStore = JsonParsable.parseJsonString(DynamicPollerStats, serialized)
                durationStore?.let { return it.getPollingDuration(default = pollingDuration) }
                    ?: run { durationStore = DynamicPollerStats() }
            }
        }
        return pollingDuration
    }

    private fun persistDuration(pollingDuration: Long) {
        // The -1 that marks a run without a result is never stored.
        if (pollingDuration < 0) return
        storageKey?.also { key ->
            if (key.isNotBlank()) {
                durationStore?.apply {
                    addDuration(pollingDuration)
                    LocalStorage.getInstance().putStringAsync(storageKey!!, toJSON().toString())
                }
            }
        }
    }

    private suspend fun pollUntilResult(content: () -> T?): T? =
        withTimeoutOrNull(params.maxDurationMS) {
            scheduleJobCancel()
            if (!isActive) return@withTimeoutOrNull null
            delay(pollingDuration)
            while (true) {
                content()?.also { result ->
                    return@withTimeoutOrNull result
                }
                pollingDuration = nextDelay(pollingDuration, params.delayMultiplier)
                // The loop ends when the attempt limit is reached or the coroutine was cancelled;
                // otherwise it waits the new delay.
                if (isWithinAttemptLimit() || !isActive) break
                delay(pollingDuration)
            }
            null
        }

    private suspend fun fetchWithTiming(content: () -> T?): Pair<T?, Long> {
        val start = System.currentTimeMillis()
        val result = pollUntilResult(content)
        val duration = System.currentTimeMillis() - start

        cancelScheduled()
        // A null result reports -1 so that persistDuration skips it.
        return result to if (result == null) -1L else duration
    }

    fun startPolling(
        content: () -> T?,
        callback: (T?) -> Unit
    ): AdPoller<T> {
        pollJob = params.coroutineScope.launch(params.pollerDispatcher) {
            // Caps the first wait 100 ms below the timeout so that at least one call to content
            // can happen before withTimeoutOrNull gives up.
            pollingDuration = getStoredDuration().coerceAtMost(params.maxDurationMS - 100)
            val (result, duration) = fetchWithTiming(content)

            supervisorScope {
                if (params.pollerDispatcher == params.callbackDispatcher) {
                    deliverResult(result, duration, callback)
                } else {
                    withContext(params.callbackDispatcher) {
                        deliverResult(result, duration, callback)
                    }
                }
            }
            // If stop cancelled the job while the callback ran, this throws and the duration is
            // not persisted.
            ensureActive()
            persistDuration(duration)
        }
        return this
    }

    fun stop() {
        pollJob?.cancel()
        pollJob = null
        cancelScheduled()
    }

    private fun cancelScheduled() {
        cancelJob?.cancel()
        cancelJob = null
    }

    @Throws(IllegalStateException::class)
    fun waitToFinish(ignoreIfCalledFromUIThread: Boolean = true) {
        // On the main thread this returns without waiting unless the flag is false, in which case
        // it raises IllegalStateException. On any other thread it blocks until the poll job
        // completes.
        runSafely {
            if (AdUtils.isMainThread()) {
                if (!ignoreIfCalledFromUIThread) {
                    throw IllegalStateException("waitHereToFinish() cannot be called from main thread as it would block the UI and cause ANR. Use a background thread instead!")
                }
            } else {
                runBlocking { pollJob?.join() ?: return@runBlocking }
            }
        }
    }

    companion object {
        @JvmStatic
        fun <T> create(
            dynamicPollerParams: PollerParams,
            content: () -> T?,
            callback: (T?) -> Unit
        ): AdPoller<T> {
            return AdPoller<T>(dynamicPollerParams)
                .startPolling(content, callback)
        }
    }
}
