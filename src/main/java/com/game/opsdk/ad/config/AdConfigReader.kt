/*
 * Builds the ad configuration from the base config already in memory. readFromAssets either
 * schedules a background load and returns null, or converts the loaded AdWithApp. To convert, it
 * compares device memory with a threshold to pick one performance tier, then reads the rewarded,
 * interstitial and banner placement IDs from that tier, each falling back to the default tier. The
 * IDs go both into one "max" AdConfig and into the collection itself, and getConfigByProvider and
 * getDefaultConfig search that collection.
 */
package com.game.opsdk.ad.config

import android.content.Context
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.core.config.BaseConfigManager
import com.game.opsdk.model.AdWithApp
import com.game.opsdk.model.LegacyPerformanceConfig
import com.game.opsdk.utils.DeviceUtils
import com.game.opsdk.utils.log.OpLogUtil
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 广告配置读取器
 * 用于从内存中的 base 配置读取广告配置
 */
class AdConfigReader {

    companion object {
        private const val TAG = "AdConfigReader"

        fun create(): AdConfigReader = AdConfigReader()
    }

    /**
     * 读取广告配置（从内存中已初始化的配置读取）
     * @param context 上下文对象
     * @return AdConfigCollection? 成功返回配置集合，未初始化或失败返回 null
     */
    fun readFromAssets(context: Context): AdConfigCollection? {
        // Never blocks on loading: when nothing is in memory it starts initializeAsync and returns
        // null, so callers must retry later; any exception is logged and also yields null.
        return try {
            // ✅ 核心逻辑：从内存中读取已初始化的配置
            val adWithAppString = BaseConfigManager.getAdWithApp()

            // The callback only logs; the config loaded in the background is not converted or
            // returned by this call.
            if (adWithAppString == null) {
                OpLogUtil.w(TAG, "配置未初始化，将在后台异步初始化，不阻塞启动")
                // 不阻塞启动，将初始化放到后台异步执行
                BaseConfigManager.initializeAsync(context) { adWithAppConfig ->
                    if (adWithAppConfig != null) {
                        OpLogUtil.d(TAG, "配置在后台初始化完成")
                    }
                }
                // 返回 null，表示配置暂时不可用，但不阻塞启动
                return null
            }

            OpLogUtil.d(TAG, "从 base 中读取广告配置成功（已初始化，快速路径）")

            // 转换为通用格式
            val result = convertToAdConfigCollection(adWithAppString, context)

            result
        } catch (e: IOException) {
            OpLogUtil.e(TAG, "从 base 读取配置失败: ", e)
            null
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "解析 base 配置失败", e)
            null
        }
    }

    /**
     * 将 AdWithApp 转换为 AdConfigCollection
     */
    private fun convertToAdConfigCollection(adWithApp: AdWithApp, context: Context? = null): AdConfigCollection {
        // 按设备内存选择一档配置
        val selectedConfig = determinePerformanceLevel(adWithApp, context)

        // 为每档生成广告位 ID：优先用选中档位，若为空则回落到 default
        val effectiveDefault: LegacyPerformanceConfig? = adWithApp.performanceLevels?.defaultId
        // Columns resolve independently, so a tier holding only a rewarded ID still takes the
        // other two from defaultId; a column missing in both becomes an empty string.
        val rewardedId = getPlacementIdOrDefault(selectedConfig, effectiveDefault, AdType.REWARDED)
        val interstitialId = getPlacementIdOrDefault(selectedConfig, effectiveDefault, AdType.INTERSTITIAL)
        val bannerId = getPlacementIdOrDefault(selectedConfig, effectiveDefault, AdType.BANNER)

        // 创建默认广告供应商配置（使用 max），并将广告位 ID 直接注入
        val defaultProvider = AdConfig(
            provider = "max",
            appId = adWithApp.releaseProductId,
            sdkKey = "",
            isDebug = adWithApp.enableDebug,
            rewardedAdUnitId = rewardedId,
            interstitialAdUnitId = interstitialId,
            bannerAdUnitId = bannerId,
            privacyUrl = adWithApp.privacyUrl,
            termsUrl = adWithApp.termsUrl,
        )

        // 返回配置集合
        return AdConfigCollection(
            listOf(defaultProvider),
            adWithApp.debugProductId,
            rewardedId,
            interstitialId,
            bannerId,
            adWithApp.releaseProductId,
            adWithApp.adBaseUrl,
            "max",
            adWithApp.enableDebug,
            adWithApp.privacyUrl,
            adWithApp.termsUrl
        )
    }

    /**
     * 根据设备内存和阈值选择一档配置
     */
    private fun determinePerformanceLevel(
        adWithApp: AdWithApp,
        context: Context? = null
    ): LegacyPerformanceConfig? {
        // With no levels both the selected tier and effectiveDefault are null, so every placement
        // ID ends up empty.
        val levels = adWithApp.performanceLevels ?: run {
            OpLogUtil.w(TAG, "performanceLevels 为空，Unity的配置出错了")
            return null
        }

        val threshold = try {
            adWithApp.memoryThreshold?.toDoubleOrNull() ?: 3.0
        } catch (e: Exception) {
            OpLogUtil.w(TAG, "无法解析 memory_threshold，使用默认值 3GB", e)
            3.0
        }

        val memoryGb: BigDecimal? = try {
            val memoryMb = if (context != null) {
                DeviceUtils.getMemorySize(context)
            } else {
                DeviceUtils.getMemorySize()
            }
            // Non-positive readings count as unknown; others are divided by 1024 and rounded
            // half-up to two places, e.g. 3000 gives 2.93 and 3067 gives 3.00.
            if (memoryMb > 0) {
                BigDecimal(memoryMb / 1024.0).setScale(2, RoundingMode.HALF_UP)
            } else {
                OpLogUtil.w(TAG, "无法读取设备内存，使用默认配置")
                null
            }
        } catch (e: Exception) {
            OpLogUtil.w(TAG, "读取设备内存失败，使用默认配置", e)
            null
        }

        // Unknown memory skips the threshold test and uses the default tier.
        if (memoryGb == null) {
            OpLogUtil.d(TAG, "无法读取内存，使用默认配置")
            return levels.defaultId
        }

        // BigDecimal comparison ignores scale, so 3.00 meets a threshold of 3.0. With the default
        // threshold, 2.93 picks lowId and 3.00 picks highId, and a missing tier falls back to
        // defaultId.
        OpLogUtil.d(TAG, "设备内存: ${memoryGb.toPlainString()}GB, 阈值: ${threshold}GB")
        // 与阈值比较，选择高/低档；缺失则回落到 defaultId
        val selectedConfig = if (memoryGb >= BigDecimal(threshold)) {
            OpLogUtil.d(TAG, "设备内存 >= 阈值，使用高性能配置 (highId)")
            levels.highId ?: levels.defaultId
        } else {
            OpLogUtil.d(TAG, "设备内存 < 阈值，使用低性能配置 (lowId)")
            levels.lowId ?: levels.defaultId
        }

        return selectedConfig
    }

    /**
     * 从当前档位获取广告位ID；若为空则回落到默认档位对应列
     */
    private fun getPlacementIdOrDefault(
        performanceConfig: LegacyPerformanceConfig?,
        defaultConfig: LegacyPerformanceConfig?,
        adType: AdType
    ): String {
        // Null and empty IDs both count as missing. When the selected tier is defaultId itself,
        // the second lookup repeats the first.
        val fromPerf = getPlacementIdFromConfig(performanceConfig, adType)
        if (!fromPerf.isNullOrEmpty()) {
            OpLogUtil.d(TAG, "使用性能配置的 ${adType.name} 广告位: $fromPerf")
            return fromPerf
        }
        val fromDefault = getPlacementIdFromConfig(defaultConfig, adType)
        if (!fromDefault.isNullOrEmpty()) {
            OpLogUtil.w(TAG, "性能配置的 ${adType.name} 广告位为空，使用默认配置: $fromDefault")
            return fromDefault
        }
        OpLogUtil.w(TAG, "${adType.name} 广告位 ID 为空")
        return ""
    }

    private fun getPlacementIdFromConfig(config: LegacyPerformanceConfig?, adType: AdType): String? {
        // Any other AdType yields null, which getPlacementIdOrDefault turns into an empty string.
        return when (adType) {
            AdType.REWARDED -> config?.rewardedPlacementId
            AdType.INTERSTITIAL -> config?.interstitialPlacementId
            AdType.BANNER -> config?.bannerPlacementId
            else -> null
        }
    }

    /**
     * 根据提供商名称获取配置
     */
    fun getConfigByProvider(config: AdConfigCollection?, provider: String): AdConfig? {
        return config?.adProviders?.find { it.provider == provider }
    }

    /**
     * 获取默认提供商配置
     */
    fun getDefaultConfig(config: AdConfigCollection?): AdConfig? {
        // Uses the collection's defaultProvider, or "max" when the collection or that field is
        // null; a null collection returns null.
        return getConfigByProvider(config, config?.defaultProvider ?: "max")
    }
}
