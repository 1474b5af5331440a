/*
 * Holds the analytics settings as a data class whose SerializedName annotations map snake_case
 * JSON keys to its fields, with a default for every field. toAdapterConfig copies these settings
 * into the AdapterConfig that adapters receive through initialize.
 */
package com.game.opsdk.analytic.core.config

import com.game.opsdk.analytic.core.adapter.AdapterConfig
import com.google.gson.annotations.SerializedName

/**
 * BISDK 统计配置
 */
data class AnalyticsConfig(
    // 应用 ID
    @SerializedName("app_id")
    val appId: String = "test_app",
    // 应用密钥
    @SerializedName("app_secret")
    val appSecret: String = "YOUR_APP_SECRET",
    // 事件上报 URL（完整URL）
    @SerializedName("event_upload_url")
    val baseUrl: String = "https://dev-stats.example/stats/v1/event/upload",
    @SerializedName("enable_debug")
    val enableDebug: Boolean = false,
    @SerializedName("channel")
    val channel: String = "default",
    // ad sdk 版本
    @SerializedName("ad_sdk_version")
    val adSdkVersion: String = "1.0.0",
    // 归因 SDK 类型
    @SerializedName("attribution_sdk_type")
    val attributionSdkType: String = "",
    // 归因应用密钥（归因 SDK 的 appKey）
    @SerializedName("attribution_app_key")
    val attributionAppKey: String = "",
    // 归因应用令牌（归因 SDK 的 appToken，可选）
    @SerializedName("attribution_app_token")
    val attributionAppToken: String? = null
) {
    /**
     * 转换为适配器配置（adSdkVersion 使用 AdapterConfig 的默认值）
     */
    fun toAdapterConfig(): AdapterConfig {
        // Every field is copied under the same name except channel, which becomes channelName; for
        // example, the default channel "default" yields channelName "default" rather than
        // AdapterConfig's own "GooglePlay".
        return AdapterConfig(
            appId = appId,
            baseUrl = baseUrl,
            appSecret = appSecret,
            enableDebug = enableDebug,
            channelName = channel,
            attributionSdkType = attributionSdkType,
            attributionAppKey = attributionAppKey,
            attributionAppToken = attributionAppToken
        )
    }
}
