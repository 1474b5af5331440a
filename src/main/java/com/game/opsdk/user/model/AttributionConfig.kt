package com.game.opsdk.user.model

/**
 * 渠道归因（SDK User） 配置数据类
 */
data class AttributionConfig(
    val attributionSdkType: String,
    val attributionAppKey: String,
    val attributionAppToken: String?,
    val idDebug: Boolean = false,
    val customUserId: String = ""
)
