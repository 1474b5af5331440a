/*
 * Holds three values and serializes each through JsonBuilder under a key matching its property
 * name.
 */
package com.mibefen.sdk.configuration.model.pimp

import p.haeg.adnetwork.JsonBuilder
import p.haeg.adnetwork.JsonConvertible

data class Bl(
    val cached: Boolean,
    val at: String,
    val bdTs: Long
) : JsonConvertible {
    override fun toJSON() = JsonBuilder()
        .put("cached", cached)
        .put("at", at)
        .put("bdTs", bdTs)
}
