/*
 * Bundles Schema, Sdk, Publisher and Bl objects and puts each under its own key through
 * JsonBuilder; only schema has a default, Schema().
 */
package com.mibefen.sdk.configuration.model.pimp

import p.haeg.adnetwork.JsonBuilder
import p.haeg.adnetwork.JsonConvertible

data class Meta(
    val schema: Schema = Schema(),
    val sdk: Sdk,
    val publisher: Publisher,
    val bl: Bl
): JsonConvertible {
    override fun toJSON() = JsonBuilder()
        .put("schema",schema)
        .put("sdk",sdk)
        .put("publisher",publisher)
        .put("bl",bl)

}
