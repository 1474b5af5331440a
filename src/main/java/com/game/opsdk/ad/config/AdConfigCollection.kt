/*
 * Holds the ad configuration parsed from JSON, with Gson mapping each key named in @SerializedName
 * onto its property, so adHostUrl comes from the key ad_base_url. isDebug has no annotation and is
 * matched by its own name.
 */
package com.game.opsdk.ad.config

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable or has a default. AdConfigInitializer copies the ID and host fields
 * into AdConfigParam and picks an entry from adProviders by provider name.
 */
data class AdConfigCollection(
    /**
     * 多广告提供商配置列表
     */
    @SerializedName("adProviders")
    val adProviders: List<AdConfig>? = null,
    /**
     * 项目 ID
     */
    @SerializedName("project_id")
    val projectId: String? = null,
    /**
     * 激励广告位置 ID
     */
    @SerializedName("rewardedPositionId")
    val rewardedPositionId: String? = null,    /**
     * 插屏广告位置 ID
     */
    @SerializedName("interstitialPositionId")
    val interstitialPositionId: String? = null,

    /**
     * 横幅广告位置 ID
     */
    @SerializedName("bannerPositionId")
    val bannerPositionId: String? = null,
    /**
     * 应用 ID
     */
    @SerializedName("appId")
    val appId: String? = null,


    /**
     * 广告 HTTP 主机地址
     */
    @SerializedName("ad_base_url")
    val adHostUrl: String? = null,
    /**
     * 默认广告提供商
     */
    @SerializedName("defaultProvider")
    val defaultProvider: String? = null,
    /**
     * 是否为调试模式
     */
    val isDebug: Boolean = false,


    /**
     * 隐私政策 URL
     */
    @SerializedName("privacy_url")
    val privacyUrl: String? = null,
    /**
     * 用户协议 URL
     */
    @SerializedName("terms_url")
    val termsUrl: String? = null
)
