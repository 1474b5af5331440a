/*
 * Gson model of one zone ID and its floor price. floorPrice defaults to 0.0 when the constructor
 * omits it.
 */
package com.game.opsdk.ad.model

import com.google.gson.annotations.SerializedName

data class AdZoneIdInfo(
    @SerializedName("zone_id")
    val zoneId: String,
    @SerializedName("floor_price")
    val floorPrice: Double = 0.0
) {

}
