/*
 * Gson model with two optional AdNativeData entries under the JSON keys "max" and "adMod", and
 * either may be null.
 */
package com.game.opsdk.ad.model

import com.google.gson.annotations.SerializedName

data class AdWaterfall(
    @SerializedName("max") val max: AdNativeData? = null,
    @SerializedName("adMod") val adMod: AdNativeData? = null,
)
