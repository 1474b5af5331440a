package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import org.json.JSONObject

/**
 * Couples a "created" signal with a revenue payload and publishes the revenue on the event bus
 * once both have arrived; holds nothing after release.
 */
internal class RevenueCollector(
    private var scope: CoroutineScope?,
    private var eventBus: EventBus?
) {
    private var collectJob: Job? = null

    /**
     * Replay of one with DROP_OLDEST lets tryEmit always succeed without suspending and keeps a value
     * emitted while no round is subscribed; a burst keeps only the newest value.
     */
    private val createdFlow = MutableSharedFlow<Boolean>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val revenueFlow = MutableSharedFlow<JSONObject>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    init {
        startCollecting()
    }

    private fun startCollecting() {
        collectJob = scope?.launch {
            while (isActive) {
                // combine waits until both flows have emitted, then first() cancels the combine,
                // and the replay caches are cleared once a pair is taken, so each round starts fresh
                // while a value emitted before the next loop subscribes is still replayed.
                val (_, revenue) = createdFlow.combine(revenueFlow) { created, revenue -> created to revenue }.first()
                createdFlow.resetReplayCache()
                revenueFlow.resetReplayCache()
                // Stops before publishing if release cancelled the job while first() was
                // returning.
                ensureActive()
                eventBus?.publish(AdEventType2.ON_REVENUE_EXTRACTED, revenue)
            }
        }
    }

    fun emitCreated(created: Boolean) {
        createdFlow.tryEmit(created)
    }

    fun emitRevenue(revenue: JSONObject) {
        revenueFlow.tryEmit(revenue)
    }

    /**
     * After release, emits still succeed but nothing collects them, and a fresh collector is never
     * started.
     */
    fun release() {
        collectJob?.cancel()
        collectJob = null
        eventBus = null
        scope = null
    }
}
