/*
 * Gson model with a single String read from the JSON key "max_sdk_key".
 */
package com.game.opsdk.ad.model

import com.google.gson.annotations.SerializedName

data class ExtParams(
    @SerializedName("max_sdk_key")
    val maxSdkKey: String
){

}
