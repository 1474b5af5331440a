/*
 * Turns two event-bus events into a blocking decision. Player data and block reasons are each
 * stored in their own state flow. The two flows are paired, and the block callback runs with the
 * player data whenever a non-empty reason array arrives. Init subscribes the listeners and starts
 * the collector. release cancels the collector and unsubscribes.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.zip

class PlayerEventTracker(
    private val eventBus: EventBus,
    private val playerParams: PlayerParams,
    private val blockFunction: (Any?) -> Unit
) {

    private var eventJob: Job? = null
    private val pendingListeners = mutableListOf<EventBusParams<*>>()

    private val playerDataFlow = MutableStateFlow<Any?>(null)
    private val blockedReasonsFlow = MutableStateFlow<Array<AdBlockReason>?>(null)

    init {
        registerListeners()
        launchCollector()
    }

    private fun registerListeners() {
        pendingListeners.add(EventBusParams(AdEventType2.ON_AD_PLAYER_DATA_READY, ::onPlayerDataReady))
        pendingListeners.add(EventBusParams(AdEventType2.ON_AD_BLOCKED, ::onAdBlocked))
        // The same list is kept so that release can unsubscribe exactly these listeners.
        eventBus.subscribeAll(pendingListeners)
    }

    private fun launchCollector() {
        // zip pairs the Nth value of each flow. Both flows start at null, so the first pair (null,
        // null) never calls blockFunction. A new player-data value waits until a new reasons value
        // arrives.
        eventJob = playerDataFlow
            .zip(blockedReasonsFlow) { playerData, blockedReasons ->
                if (blockedReasons?.isNotEmpty() == true) {
                    blockFunction(playerData)
                }
                blockedReasons
            }
            .launchIn(playerParams.coroutineScope)
    }

    fun release() {
        eventJob?.cancel()
        eventJob = null
        eventBus.unsubscribeAll(pendingListeners)
        pendingListeners.clear()
    }

    private fun onPlayerDataReady(playerData: Any?) {
        playerDataFlow.value = playerData
    }

    private fun onAdBlocked(blockReasons: Array<AdBlockReason>) {
        blockedReasonsFlow.value = blockReasons
    }
}
