/*
 * Holds optional placement IDs for rewarded, interstitial and banner ads, each null when its key
 * is absent.
 */
package com.game.opsdk.model

import com.google.gson.annotations.SerializedName

data class LegacyPerformanceConfig(
    @SerializedName("rewardedPlacementId")
    val rewardedPlacementId: String? = null,

    @SerializedName("interstitialPlacementId")
    val interstitialPlacementId: String? = null,

    @SerializedName("bannerPlacementId")
    val bannerPlacementId: String? = null
)
