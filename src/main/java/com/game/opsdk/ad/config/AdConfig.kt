package com.game.opsdk.ad.config

import com.google.gson.annotations.SerializedName

/**
 * 广告配置数据类
 */
data class AdConfig(
    @SerializedName("provider") val provider: String? = null,
    
    @SerializedName("project_id") val projectId: String? = null,
    
    @SerializedName("sdkKey") val sdkKey: String,
    
    @SerializedName("appId") val appId: String? = null,
    
    @SerializedName("isDebug") val isDebug: Boolean = false,
    
    @SerializedName("rewardedAdUnitId") val rewardedAdUnitId: String? = null,
    
    @SerializedName("interstitialAdUnitId") val interstitialAdUnitId: String? = null,
    
    @SerializedName("bannerAdUnitId") val bannerAdUnitId: String? = null,
    
    @SerializedName("hasUserConsent") val hasUserConsent: Boolean? = null,
    
    @SerializedName("isAgeRestrictedUser") val isAgeRestrictedUser: Boolean? = null,
    
    @SerializedName("testDeviceIds") val testDeviceIds: List<String>? = null,
    
    @SerializedName("customConfig") val customConfig: Map<String, Any>? = null,
    
    @SerializedName("privacy_url") val privacyUrl: String? = null,
    
    @SerializedName("terms_url") val termsUrl: String? = null
)
