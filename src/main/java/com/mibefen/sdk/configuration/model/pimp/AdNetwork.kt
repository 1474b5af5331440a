/*
 * Carries one ad network's settings and serializes them to JSON with JsonBuilder, one key per
 * constructor property, named exactly as the property.
 */
package com.mibefen.sdk.configuration.model.pimp

import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData.ClickThresholdItem
import p.haeg.adnetwork.JsonBuilder
import p.haeg.adnetwork.JsonConvertible

data class AdNetwork(
    val id: Int,
    val name: String,
    val support: Boolean,
    val tli: Int,
    val version: String,
    val tlr: Int,
    val ct_i: ClickThresholdItem? = null,
    val ct_r: ClickThresholdItem? = null,
    val hcpmi: Double,
    val hcpmr: Double
) : JsonConvertible {
    /**
     * Keys are put in constructor order; ct_i and ct_r default to null and are passed to put as
     * they are.
     */
    override fun toJSON() = JsonBuilder()
        .put("id", id)
        .put("name", name)
        .put("support", support)
        .put("tli", tli)
        .put("version", version)
        .put("tlr", tlr)
        .put("ct_i", ct_i)
        .put("ct_r", ct_r)
        .put("hcpmi", hcpmi)
        .put("hcpmr", hcpmr)

}
