/*
 * Describes the JSON body of an experiment request: app, user, device and install details. Each
 * field has its own snake_case key from @SerializedName, so the Kotlin names can differ from the
 * wire names.
 */
package app.abtest

import com.google.gson.annotations.SerializedName

/**
 * Only apiVersion, fixed at v3.1, and the nullable fields have defaults, so callers must supply
 * every other field. Install days, install hours and screen inch are sent as strings, not numbers.
 * With a default Gson instance, fields left null are dropped from the JSON rather than written as
 * null.
 */
data class AbRequest(
    @SerializedName("api_version")
    val apiVersion: String = "v3.1",
    
    @SerializedName("sys_user_id")
    val sysUserId: String? = null,

    @SerializedName("req_id")
    val reqId: String,

    @SerializedName("app_id")
    val appId: String,

    @SerializedName("bundle")
    val bundle: String,

    @SerializedName("app_version")
    val appVersion: String,

    @SerializedName("activate_version")
    val activateVersion: String? = null,

    @SerializedName("activate_time")
    val activateTime: String,

    @SerializedName("target_app_id")
    val targetAppId: String,

    @SerializedName("user_id")
    val userId: String,

    @SerializedName("device_id")
    val deviceId: String,

    @SerializedName("channel")
    val channel: String,

    @SerializedName("campaign")
    val campaign: String,

    @SerializedName("install_source")
    val installSource: String? = null,

    @SerializedName("install_days")
    val installDays: String,

    @SerializedName("install_hours")
    val installHours: String,

    @SerializedName("device_type")
    val deviceType: String? = null,

    @SerializedName("os_type")
    val osType: String,

    @SerializedName("os_version")
    val osVersion: String? = null,

    @SerializedName("network_type")
    val networkType: String? = null,

    @SerializedName("screen_inch")
    val screenInch: String,

    @SerializedName("language")
    val language: String? = null,

    @SerializedName("timestamp")
    val timestamp: Long? = null,
)
