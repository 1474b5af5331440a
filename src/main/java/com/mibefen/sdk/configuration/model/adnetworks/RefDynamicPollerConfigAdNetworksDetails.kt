/*
 * Reads three numbers from a json with fallbacks; a null json or a missing key gives
 * initialDelayMS 0, timeoutMS 150 and delayMultiplier 3.
 */
package com.mibefen.sdk.configuration.model.adnetworks

import org.json.JSONObject

/**
 * How the engine polls for an ad's view once the ad is shown: the first delay, how long it polls
 * and how much the delay grows each round.
 */
class RefDynamicPollerConfigAdNetworksDetails(
    val initialDelayMS: Long,
    val timeoutMS: Long,
    val delayMultiplier: Int
) {
    /**
     * fromJSONObject is static for Java callers and never returns null.
     */
    companion object {
        @JvmStatic
        fun fromJSONObject(json: JSONObject?): RefDynamicPollerConfigAdNetworksDetails =
            RefDynamicPollerConfigAdNetworksDetails(
                json?.optLong("id", 0L) ?: 0L,
                json?.optLong("t", 150L) ?: 150L,
                json?.optInt("dm", 3) ?: 3
            )
    }
}
