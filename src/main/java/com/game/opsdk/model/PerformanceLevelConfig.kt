/*
 * Groups placement ID sets for default, high and low performance levels, any of which may be null.
 */
package com.game.opsdk.model

import com.google.gson.annotations.SerializedName

data class PerformanceLevelConfig(
    @SerializedName("defaultId")
    val defaultId: LegacyPerformanceConfig? = null,

    @SerializedName("highId")
    val highId: LegacyPerformanceConfig? = null,

    @SerializedName("lowId")
    val lowId: LegacyPerformanceConfig? = null
)
