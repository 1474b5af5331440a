/*
 * Holds one process-wide boolean in a StateFlow, so a collector gets the current value immediately
 * and then every change.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * One of the two flags of a full-screen ad's time-limit run that the dashboard's integration check
 * watches; false until the time-limit controller reports it.
 */
internal object BiddingResponded {
    private val state = MutableStateFlow(false)

    /**
     * Read-only view; only set changes the value.
     */
    fun flow(): Flow<Boolean> = state

    /**
     * Setting an equal value emits nothing, since StateFlow skips duplicates.
     */
    fun set(value: Boolean) {
        state.value = value
    }
}
