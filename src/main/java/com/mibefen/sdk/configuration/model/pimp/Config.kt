/*
 * Holds isExp, version and ts, and writes each into JSON through JsonBuilder under its own name.
 */
package com.mibefen.sdk.configuration.model.pimp

import p.haeg.adnetwork.JsonBuilder
import p.haeg.adnetwork.JsonConvertible

data class Config(
    val isExp: Boolean,
    val version: String,
    val ts: Long,
) : JsonConvertible {
    override fun toJSON() = JsonBuilder()
        .put("isExp", isExp)
        .put("version", version)
        .put("ts", ts)

}
