/*
 * Produces a new AdConfig from an existing one plus a fetched OPAdData, leaving the input
 * untouched by using copy. Ad-unit switches are merged into customConfig. The placement ID for the
 * one ad type named by adData.adType is taken from the first waterfall's MAX entry, and sdkKey
 * comes from that entry's extParams. Any exception while reading adData makes it return
 * originalConfig unchanged.
 */
package com.game.opsdk.ad.config

import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.utils.log.OpLogUtil

/**
 * AdConfig 更新器
 * 从 OPAdData 更新 AdConfig
 */
object AdConfigUpdater {

    /**
     * 从 OPAdData 更新 AdConfig
     * 将 OPAdData 的配置写入到 customConfig 中，并更新相应的广告单元 ID
     */
    fun updateFromAdData(
        originalConfig: AdConfig,
        adData: OPAdData
    ): AdConfig {
        return try {
            val adUnitConfigs = adData.adUnitConfigs
            
            // 将 adUnitConfigs 的基本配置项放到 customConfig 中
            val customConfig = mutableMapOf<String, Any>().apply {
                // Existing customConfig entries are copied first, so these eight keys overwrite
                // earlier values of the same name while all other keys survive.
                originalConfig.customConfig?.let { putAll(it) }
                put("mibefen_material_switch", adUnitConfigs.mibefenMaterialSwitch)
                put("ad_state", adUnitConfigs.adState)
                put("backSwitch", adUnitConfigs.backSwitch)
                put("req_after_cls", adUnitConfigs.reqAfterCls)
                put("req_auto_t", adUnitConfigs.reqAutoT)
                put("req_cd_t", adUnitConfigs.reqCdT)
                put("req_max_t", adUnitConfigs.reqMaxT)
                put("request_parallel", adUnitConfigs.requestParallel)
            }
            
            // 取 adWaterfallList 中第一个瀑布流的 MAX 配置
            val adUnitId = adData.adUnitId
            val waterfall = adData.adWaterfallList.firstOrNull()
            val max = waterfall?.max
            
            // 根据 adType 更新相应的广告单元 ID
            val rewardedAdUnitId = if (adData.adType == "rewarded") {
                // Only the first basicParamList entry of the first waterfall is used; a missing
                // waterfall, MAX entry or zoneId keeps the old ID. Matching is exact and
                // case-sensitive, e.g. adType "banner" with zoneId "z1" changes only
                // bannerAdUnitId to "z1", and any other adType changes none of the three.
                max?.basicParamList?.firstOrNull()?.zoneId ?: originalConfig.rewardedAdUnitId
            } else {
                originalConfig.rewardedAdUnitId
            }
            
            val interstitialAdUnitId = if (adData.adType == "interstitial") {
                max?.basicParamList?.firstOrNull()?.zoneId ?: originalConfig.interstitialAdUnitId
            } else {
                originalConfig.interstitialAdUnitId
            }
            
            val bannerAdUnitId = if (adData.adType == "banner") {
                max?.basicParamList?.firstOrNull()?.zoneId ?: originalConfig.bannerAdUnitId
            } else {
                originalConfig.bannerAdUnitId
            }
            
            // 更新 sdkKey（从 MAX 的 extParams 中获取）
            val sdkKey = max?.extParams?.maxSdkKey ?: originalConfig.sdkKey
            
            OpLogUtil.d("OPAdLog", "Updating AdConfig from OPAdData: adUnitId=$adUnitId, adType=${adData.adType}")
            
            return originalConfig.copy(
                sdkKey = sdkKey,
                rewardedAdUnitId = rewardedAdUnitId,
                interstitialAdUnitId = interstitialAdUnitId,
                bannerAdUnitId = bannerAdUnitId,
                customConfig = customConfig
            )
        } catch (e: Exception) {
            // Because the fallback returns originalConfig, a failed update shows only in this log.
            OpLogUtil.e("OPAdLog", "从 OPAdData 更新 AdConfig 失败: $e")
            // 如果更新失败，返回原始配置
            originalConfig
        }
    }
}
