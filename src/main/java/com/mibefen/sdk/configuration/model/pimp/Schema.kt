/*
 * Holds the report's schema version, defaulting to "1.2.1", and toJSON writes it under the key
 * version.
 */
package com.mibefen.sdk.configuration.model.pimp

import p.haeg.adnetwork.JsonBuilder
import p.haeg.adnetwork.JsonConvertible

data class Schema(
    val version: String = "1.2.1",
) : JsonConvertible {

    override fun toJSON(): JsonBuilder {
        return JsonBuilder()
            .put("version", version)
    }
}
