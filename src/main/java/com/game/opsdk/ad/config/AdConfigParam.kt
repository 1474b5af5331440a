/*
 * Holds the current ad IDs, host and MAX settings for the whole process. AdConfigInitializer fills
 * it, and callers read position IDs by ad type.
 */
package com.game.opsdk.ad.config

import com.game.opsdk.ad.core.AdType

object AdConfigParam {
    /**
     * 项目 ID
     */
    var projectId: String? = null
    /**
     * 应用 ID
     */
    var appId: String? = null

    /**
     * HTTP 地址
     */
    var httpHost: String? = null
    /**
     * MAX SDK Key
     */
    var maxKey: String? = null
    /**
     * MAX 配置
    */
    var maxConfig: AdConfig? = null
    /**
     * 激励广告位置 ID
     */
    var rewardedPositionId: String? = null
    /**
     * 插屏广告位置 ID
     */
    var interstitialPositionId: String? = null
    /**
     * 横幅广告位置 ID
     */
    var bannerPositionId: String? = null

    /**
     * Returns null for any AdType other than the three mapped here.
     */
    fun getPositionId(adType: AdType): String? {
        return when(adType) {
            AdType.INTERSTITIAL -> interstitialPositionId
            AdType.REWARDED -> rewardedPositionId
            AdType.BANNER -> bannerPositionId
            else -> null
        }
    }
    /**
     * Sets the IDs to empty strings, not null, and leaves httpHost, maxKey and maxConfig
     * untouched.
     */
    fun destroy() {
        rewardedPositionId = ""
        interstitialPositionId = ""
        bannerPositionId = ""
        appId = ""
        projectId = ""
    }
}
