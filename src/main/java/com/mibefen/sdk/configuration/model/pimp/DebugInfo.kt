/*
 * Groups four debug settings and serializes them to JSON under their property names.
 */
package com.mibefen.sdk.configuration.model.pimp

import p.haeg.adnetwork.JsonBuilder
import p.haeg.adnetwork.JsonConvertible

data class DebugInfo(
    val blockAll: Boolean,
    val enable: Boolean,
    val blockDomains: String,
    val reportAll: Boolean,
): JsonConvertible {
    /**
     * blockDomains is put as one unsplit String.
     */
    override fun toJSON() = JsonBuilder()
        .put("blockAll", blockAll)
        .put("enable", enable)
        .put("blockDomains", blockDomains)
        .put("reportAll", reportAll)

}
