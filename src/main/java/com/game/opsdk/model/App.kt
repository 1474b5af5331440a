/*
 * Holds app-level settings parsed by Gson, with each SerializedName mapping a snake_case JSON key
 * to its property.
 */
package com.game.opsdk.model

import com.google.gson.annotations.SerializedName

/**
 * Gson does not enforce Kotlin nullability, so the non-null fields rely on the JSON supplying
 * them.
 */
data class App(
    @SerializedName("channel")
    val channel: String,
    @SerializedName("debug_product_id")
    val debugProductId: String,
    @SerializedName("enable_debug")
    val enableDebug: Boolean,
    @SerializedName("release_product_id")
    val releaseProductId: String,
    @SerializedName("privacy_url")
    val privacyUrl: String?,
    @SerializedName("terms_url")
    val termsUrl: String?
)
