package com.game.opsdk.model

import com.google.gson.annotations.SerializedName

/**
 * Analytics 事件上报配置
 */
data class Analytics(
    @SerializedName("app_secret")
    val appSecret: String,
    @SerializedName("attribution_app_key")
    val attributionAppKey: String,
    @SerializedName("attribution_app_token")
    val attributionAppToken: String,
    @SerializedName("attribution_sdk_type")
    val attributionSdkType: String,
    @SerializedName("event_upload_url")
    val eventUploadUrl: String
)
