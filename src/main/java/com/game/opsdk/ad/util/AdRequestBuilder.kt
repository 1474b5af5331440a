package com.game.opsdk.ad.util

import android.app.Activity
import com.game.opsdk.ad.config.AdConfig
import com.game.opsdk.ad.config.AdConfigParam
import com.game.opsdk.ad.core.AdListener
import com.game.opsdk.ad.core.AdRequest
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.utils.log.OpLogUtil

/**
 * AdRequest 构建工具类
 * 统一管理 AdRequest 的构建逻辑
 */
object AdRequestBuilder {
    
    /**
     * 构建 loadAd 请求的 AdRequest
     * 
     * @param adType 广告类型
     * @param activity Activity 实例
     * @param position 广告位置（可为 null）
     * @param adShowId 广告展示 ID（可为 null）
     * @param adUnitId 广告单元 ID（可为 null，如果为 null 则从配置中获取默认值）
     * @param listener 广告监听器（可为 null）
     * @return 构建好的 AdRequest，如果失败则返回 null
     */
    fun buildLoadRequest(
        adType: AdType,
        activity: Activity,
        position: String? = null,
        adShowId: String? = null,
        adUnitId: String? = null,
        listener: AdListener? = null
    ): AdRequest? {
        // 获取广告单元 ID
        val finalAdUnitId = adUnitId ?: when (adType) {
            // Only rewarded, interstitial and banner have a default from AdConfigParam; any other
            // type without an explicit id gets no request.
            AdType.REWARDED -> AdConfigParam.rewardedPositionId
            AdType.INTERSTITIAL -> AdConfigParam.interstitialPositionId
            AdType.BANNER -> AdConfigParam.bannerPositionId
            else -> null
        }

        // A null id is rejected here, but an empty string passes through to the builder.
        if (finalAdUnitId == null) {
            OpLogUtil.e("OPAdLog", "未找到广告位 ID，类型: $adType")
            return null
        }

        val builder = AdRequest.builder()
            .setPosition(position)
            .setAdShowId(adShowId)
            .setAdType(adType)
            .setActivity(activity)
            .setAdUnitId(finalAdUnitId)
        
        // 如果提供了监听器，设置到 builder 中
        listener?.let { builder.setListener(it) }

        // The result can still be null if the builder rejects the request.
        return builder.build()
    }
    
    /**
     * 构建 showAd 请求的 AdRequest
     * 
     * @param adType 广告类型
     * @param activity Activity 实例
     * @param adUnitId 广告单元 ID
     * @param config 广告配置（用于获取默认广告单元 ID）
     * @param adShowId 广告展示 ID（可为 null）
     * @param position 广告位置（可为 null）
     * @return 构建好的 AdRequest，如果失败则返回 null
     */
    fun buildShowRequest(
        adType: AdType,
        activity: Activity,
        adUnitId: String? = null,
        config: AdConfig? = null,
        adShowId: String? = null,
        position: String? = null
    ): AdRequest? {
        // 获取广告单元 ID
        val finalAdUnitId = adUnitId ?: run {
            // Unlike the load path, defaults come from the passed config, so a null config leaves
            // only an explicit adUnitId usable.
            val defaultId = getDefaultAdUnitId(adType, config)
            if (defaultId == null) {
                OpLogUtil.e("OPAdLog", "未找到广告位 ID，类型: $adType")
                // This is a non-local return from buildShowRequest, not from the run block.
                return null
            }
            defaultId
        }
        
        return AdRequest.builder()
            .setAdType(adType)
            .setActivity(activity)
            .setAdUnitId(finalAdUnitId)
            .setAdShowId(adShowId)
            .setPosition(position)
            .build()
    }
    
    /**
     * 获取默认广告单元 ID
     * 
     * @param adType 广告类型
     * @param config 广告配置
     * @return 广告单元 ID，如果不支持该类型则返回 null
     */
    private fun getDefaultAdUnitId(adType: AdType, config: AdConfig?): String? {
        // Returns null for unsupported types and whenever config is null.
        return when (adType) {
            AdType.REWARDED -> config?.rewardedAdUnitId
            AdType.INTERSTITIAL -> config?.interstitialAdUnitId
            AdType.BANNER -> config?.bannerAdUnitId
            else -> null
        }
    }
}
