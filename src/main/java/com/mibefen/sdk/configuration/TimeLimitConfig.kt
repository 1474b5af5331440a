/*
 * Keeps, for one ad format, a map from timeout in seconds to SDK lists; appendConfig and mergeWith
 * change this instance and return it for chaining.
 */
package com.mibefen.sdk.configuration

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class TimeLimitConfig(
    val adFormat: AdFormat
) {
    var timeLimitInSeconds: MutableMap<Int, List<AdSdk>> = LinkedHashMap()

    // Joins both maps, concatenating the SDK lists of timeouts present in both
    fun combineTimeLimits(
        firstMap: Map<Int, List<AdSdk>>,
        secondMap: Map<Int, List<AdSdk>>
    ): MutableMap<Int, List<AdSdk>> {
        // Keys keep first-seen order, e.g. {5=[A]} and {5=[B], 10=[C]} give {5=[A, B], 10=[C]}.
        return (firstMap.asSequence() + secondMap.asSequence())
            .groupBy({ it.key }, { it.value })
            .mapValues { it.value.flatten() }
            .toMutableMap()
    }

    fun appendConfig(timeout: Int, timeLimit: Array<AdSdk>): TimeLimitConfig {
        // Replaces any list already stored under this timeout instead of adding to it.
        timeLimitInSeconds[timeout] = timeLimit.toList()

        return this
    }

    fun mergeWith(timeLimit: TimeLimitConfig): TimeLimitConfig {
        // A config for another ad format is ignored and this instance returned unchanged.
        if (timeLimit.adFormat != this.adFormat) {
            return this
        }

        timeLimitInSeconds = combineTimeLimits(this.timeLimitInSeconds, timeLimit.timeLimitInSeconds)

        return this
    }

    override fun toString(): String {
        val timeLimitString = timeLimitInSeconds.entries.joinToString(", ") { (timeout, adSdks) ->
            "$timeout=[${adSdks.joinToString(", ") { it.name }}]"
        }
        return "TimeLimitConfig(adFormat=$adFormat, timeLimitInSeconds={$timeLimitString})"
    }
}
