/*
 * Gson maps the Unity request JSON onto this model: requestId, a "module.method" string and
 * optional params.
 */
package com.game.opsdk.core.api

import com.google.gson.annotations.SerializedName

data class SdkRequest(
    @SerializedName("requestId")
    val requestId: Int,
    @SerializedName("method")
    val method: String,
    @SerializedName("params")
    val params: Map<String, Any>? = null
)
