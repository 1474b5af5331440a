/*
 * Gson model for ad settings: a required base URL, plus an optional memory threshold string and an
 * optional performance-level config.
 */
package com.game.opsdk.model

import com.google.gson.annotations.SerializedName

data class Ad(
    @SerializedName("ad_base_url")
    val adBaseUrl: String,
    @SerializedName("memory_threshold")
    val memoryThreshold: String? = null,
    @SerializedName("performanceLevels")
    val performanceLevels: PerformanceLevelConfig? = null,
)
