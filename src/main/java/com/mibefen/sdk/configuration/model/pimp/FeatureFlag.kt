/*
 * Pairs a flag name with a publisher-side and a feature-side Boolean and serializes all three to
 * JSON by property name.
 */
package com.mibefen.sdk.configuration.model.pimp

import p.haeg.adnetwork.JsonBuilder
import p.haeg.adnetwork.JsonConvertible

data class FeatureFlag(
    val name: String,
    val publisherFlag: Boolean,
    val featureFlag: Boolean
) : JsonConvertible {
    override fun toJSON() = JsonBuilder()
        .put("name", name)
        .put("publisherFlag", publisherFlag)
        .put("featureFlag", featureFlag)
}
