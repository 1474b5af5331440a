/*
 * Holds the app package name, version name and mediation key, which toJSON writes under bundleId,
 * pVer and alsk.
 */
package com.mibefen.sdk.configuration.model.pimp

import p.haeg.adnetwork.JsonBuilder
import p.haeg.adnetwork.JsonConvertible

data class Publisher(
    val bundleId: String,
    val pVer: String,
    val alsk: String?,
) : JsonConvertible {

    override fun toJSON(): JsonBuilder {
        return JsonBuilder()
            .put("bundleId", bundleId)
            .put("pVer", pVer)
            .put("alsk", alsk)
    }
}
