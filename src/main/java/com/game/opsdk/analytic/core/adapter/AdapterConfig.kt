package com.game.opsdk.analytic.core.adapter

/**
 * 适配器配置
 */
data class AdapterConfig(
    val appId: String,
    val baseUrl: String,
    val appSecret: String,
    val enableDebug: Boolean = false,
    val adSdkVersion: String = "1.0.0",
    // 渠道名称
    val channelName: String = "GooglePlay",
    // 归因配置
    val attributionSdkType: String = "",
    val attributionAppKey: String = "",
    val attributionAppToken: String? = null
)
