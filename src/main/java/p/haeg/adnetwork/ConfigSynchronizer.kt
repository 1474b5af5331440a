/*
 * Runs one repeating config download loop in a single coroutine. Each round downloads the
 * blocklist service first, then all other enabled services in parallel, then reports the status to
 * the callback on the callback dispatcher. It then waits for the smallest configured interval, or
 * for an emitUpdate signal, before starting the next round. Starting again cancels the running
 * loop, and a failing download ends the loop through the exception handler.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first

object ConfigSynchronizer {
    private lateinit var configCoroutinesSynchronizerJob: Job
    private var timeoutJob: Job? = null
    /**
     * Shared across restarts: the first round reports SUCCESS, and later rounds report
     * SUCCESS_PERIODIC, even after a new start.
     */
    var status: RequestStatus = RequestStatus.SUCCESS
    private val updateFlow = MutableSharedFlow<Unit>()

    fun cancelConfigSync() {
        if (::configCoroutinesSynchronizerJob.isInitialized) {
            configCoroutinesSynchronizerJob.cancel()
        }
    }

    fun emitUpdate() {
        ScopeProvider.scope.launch {
            // With no replay or buffer, a signal emitted while the loop is not waiting in first()
            // is dropped rather than queued.
            updateFlow.emit(Unit)
        }
    }

    /**
     * Disabled services are skipped, so three services with one disabled yield two Deferreds. A
     * FAILURE_AND_STOP result throws, which makes awaitAll fail and ends the loop. The release
     * call runs on success, failure or cancellation.
     */
    private suspend fun launchServiceDownloads(
        coroutineScope: CoroutineScope,
        configServiceList: Array<out ConfigService>,
        callback: ResultListener,
    ) = configServiceList.fold(mutableListOf<Deferred<Unit>>()) { acc, service ->
        if (service.isEnabled()) {
            val job = coroutineScope.async {
                val result = service.load(callback)
                if (result == RequestStatus.FAILURE_AND_STOP) {
                    throw SdkException("Was not able to download ${service.javaClass.simpleName} correctly")
                }
            }
            job.invokeOnCompletion {
                service.release()
            }
            acc.add(job)
        }
        acc
    }

    /**
     * Ignores disabled services and non-positive intervals. For example, enabled intervals 0,
     * 600000 and 900000 give 600000, and no usable interval gives 0.
     */
    private fun getMinInterval(configServiceList: Array<out ConfigService>): Long {
        val configuredIntervals = configServiceList.mapNotNull { service ->
            val interval = service.interval
            interval.takeIf { service.isEnabled() && interval > 0 }
        }
        val minInterval = configuredIntervals.minOrNull() ?: 0L
        return minInterval
    }

    private fun createExceptionHandler(
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: ResultListener,
    ) = CoroutineExceptionHandler { _, exception ->
        MibeFenLog.ignore(exception)
        // Services are not prepared on this path, and only the failure status reaches the
        // callback.
        notifyCallback(callbackCoroutineDispatcher, ahCallback, RequestStatus.FAILURE_AND_STOP)
    }

    fun notifyCallback(
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: ResultListener,
        result: RequestStatus,
        vararg ahServices: ConfigService,
    ) {
        // Services are prepared on the calling coroutine before the callback is dispatched.
        ahServices.forEach { service ->
            service.prepare()
        }
        ScopeProvider.scope.launch(callbackCoroutineDispatcher) {
            ahCallback.onResult(result)
        }

    }

    fun startConfigSync(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: ResultListener,
        blocklistConfig: ConfigService,
        vararg ahServices: ConfigService,
    ) {
        // Ensures only one loop runs at a time.
        cancelConfigSync()
        // Start the config synchronization coroutine
        val dispatcher =
            serviceCoroutineDispatcher + createExceptionHandler(callbackCoroutineDispatcher, ahCallback)
        configCoroutinesSynchronizerJob = ScopeProvider.scope.launch(dispatcher) {
            while (isActive) {
                // The blocklist config is downloaded before the other services
                launchServiceDownloads(this, arrayOf(blocklistConfig), ahCallback).awaitAll()
                launchServiceDownloads(this, ahServices, ahCallback).awaitAll()
                notifyCallback(callbackCoroutineDispatcher, ahCallback, status, *ahServices)
                // A result of 0 becomes null here, so the default below applies.
                val minInterval = getMinInterval(ahServices).takeIf { interval -> interval > 0 }
                    ?: 7200000L // Set default to 2 hours (in milliseconds) if minInterval is not configured
                status = RequestStatus.SUCCESS_PERIODIC
                try {
                    timeoutJob = launch {
                        // On timeout this returns null instead of throwing, so the loop simply
                        // proceeds to the next round.
                        withTimeoutOrNull(minInterval) {
                            updateFlow.first()
                        }
                    }
                    timeoutJob?.join()
                } catch (e: Exception) {
                    MibeFenLog.ignore(e)
                }
            }
        }
    }

}
