/*
 * Describes one ad request as a Gson-serializable data object, with each property mapped to a
 * snake_case JSON key by @SerializedName; an instance travels inside AdUnitConfigRequest as
 * requestAdData, serialized under the key requestData.
 */
package com.game.opsdk.ad.network

import com.google.gson.annotations.SerializedName

/**
 * apiVersion, userId and installSource have default values and may be left out when constructing;
 * every other field must be supplied.
 */
data class AdRequest(
    @SerializedName("api_version")
    val apiVersion: String = "v1.4",
    @SerializedName("ad_type")
    val adType: String,
    @SerializedName("ad_unit_id")
    val adUnitId: String,
    @SerializedName("app_id")
    val appId: String,
    @SerializedName("app_version")
    val appVersion: Int,
    @SerializedName("bundle")
    val bundle: String,
    @SerializedName("campaign")
    val campaign: String,
    @SerializedName("channel")
    val channel: String,
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("install_days")
    val installDays: Int,
    @SerializedName("os_type")
    val osType: String,
    @SerializedName("target_app_id")
    val targetAppId: String,
    @SerializedName("activate_time")
    val activateTime: Long,
    @SerializedName("screen_inch")
    val screenInch: String,
    @SerializedName("install_hours")
    val installHours: Long,
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("install_source")
    val installSource: String = ""
)
