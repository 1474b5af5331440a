/*
 * Holds the settings for a poller: timing values, the scope and dispatchers for polling and
 * callbacks, and an optional preference key for stats.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

typealias PollerParams = PollerConfig

class PollerConfig(
    val initialDelayMS: Long = 0,
    val maxDurationMS: Long = 150,
    val maxIteration: Int = -1,
    val delayMultiplier: Int = 3,
    val coroutineScope: CoroutineScope,
    val pollerDispatcher: CoroutineDispatcher = Dispatchers.Default,
    val callbackDispatcher: CoroutineDispatcher = Dispatchers.Default,
    val sharedPrefKeyForStats: String? = null,
    private val description: String? = null,
) {
    /**
     * For callers that pass no iteration cap or dispatchers; it fixes maxIteration at -1 and both
     * dispatchers at Dispatchers.Default, the same values the primary constructor uses as
     * defaults.
     */
    constructor(
        initialDelayMS: Long,
        maxDurationMS: Long,
        delayMultiplier: Int,
        coroutineScope: CoroutineScope,
        sharedPrefKeyForStats: String?,
        description: String?
    ) : this(
        initialDelayMS = initialDelayMS,
        maxDurationMS = maxDurationMS,
        maxIteration = -1,
        delayMultiplier = delayMultiplier,
        coroutineScope = coroutineScope,
        pollerDispatcher = Dispatchers.Default,
        callbackDispatcher = Dispatchers.Default,
        sharedPrefKeyForStats = sharedPrefKeyForStats,
        description = description
    )
}
