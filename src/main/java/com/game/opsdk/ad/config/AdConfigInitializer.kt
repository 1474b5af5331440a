/*
 * Reads the ad configuration from assets through AdConfigReader, copies its IDs and host into the
 * AdConfigParam singleton, and registers provider builders with AdProviderFactory.
 * readConfigFromAssets fills AdConfigParam, including the MAX entry, while initializeProviders
 * registers builders for listed providers the factory does not yet know and returns the default
 * provider's entry. destroy clears both the factory and AdConfigParam.
 */
package com.game.opsdk.ad.config

import android.app.Application
import com.game.opsdk.ad.core.AdProvider
import com.game.opsdk.ad.provider.AdProviderFactory
import com.game.opsdk.ad.provider.max.MaxAdProvider
import com.game.opsdk.ad.strategy.AdSourceType
import com.game.opsdk.utils.log.OpLogUtil

object AdConfigInitializer {

    /**
     * Returns null if reading fails, throws, or finds no MAX entry. In that last case
     * AdConfigParam already holds this config's IDs and host, because they are set before the
     * lookup.
     */
    fun readConfigFromAssets(application: Application): AdConfigCollection? {
        return try {
            val reader = AdConfigReader.create()
            val config = reader.readFromAssets(application)
            
            if (config == null) {
                OpLogUtil.e(TAG, "从 assets 读取配置失败")
                return null
            }
            
            OpLogUtil.d(TAG, "从 assets 读取配置成功")
            
            AdConfigParam.appId = config.appId

            // 设置基础参数
            AdConfigParam.projectId = config.projectId
            AdConfigParam.bannerPositionId = config.bannerPositionId
            AdConfigParam.interstitialPositionId = config.interstitialPositionId
            AdConfigParam.rewardedPositionId = config.rewardedPositionId
            AdConfigParam.httpHost = config.adHostUrl
            
            // 获取指定提供商的配置
            val defaultProvider = AdSourceType.MAX.value
            val providerConfig = reader.getConfigByProvider(config, defaultProvider)
            if (providerConfig == null) {
                OpLogUtil.e(TAG, "未找到提供商配置: ${defaultProvider ?: "default"}")
                return null
            }
            AdConfigParam.maxConfig = providerConfig

            OpLogUtil.d(TAG, "Config read successfully from assets")
            return config
            
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "从 assets 读取配置失败: $e")
            null
        }
    }
    
    /**
     * 初始化广告提供商工厂
     */
    fun initializeProviders(config: AdConfigCollection?): AdConfig? {
        if (config == null) {
            OpLogUtil.w(TAG, "配置集合为空，跳过提供商初始化")
            return null
        }

        ensureProvidersRegistered(config.adProviders)
        
        // 提供商已注册到工厂，将在请求时延迟初始化
        OpLogUtil.d(TAG, "广告提供商工厂已注册，将在广告请求时延迟初始化")

        // 获取默认提供商配置
        val defaultProvider = config.defaultProvider?.lowercase()
        return if (defaultProvider != null) {
            config.adProviders?.find { it.provider?.lowercase() == defaultProvider }
        } else {
            config.adProviders?.firstOrNull()
        }
    }

    /**
     * Names are lowercased before checking and registering, so "MAX" and "max" share one builder.
     * Entries without a name are skipped, and only "max" gets a builder.
     */
    private fun ensureProvidersRegistered(adProviders: List<AdConfig>?) {
        adProviders?.forEach { provider ->
            val providerName = provider.provider?.lowercase() ?: return@forEach
            if (AdProviderFactory.getRegisteredProviderNames().contains(providerName)) {
                return@forEach
            }

            when (providerName) {
                "max" -> {
                    AdProviderFactory.registerProvider(
                        "max"
                    ) { MaxAdProvider() }
                    OpLogUtil.d(TAG, "已注册 MAX 提供商构建器")
                }
                "admob" -> {
                    OpLogUtil.w(TAG, "AdMob 提供商构建器尚未实现")
                }
                else -> {
                    OpLogUtil.w(TAG, "未知提供商: $providerName，构建器未注册")
                }
            }
        }
    }

    /**
     * 获取已初始化的提供商工厂
     */
    fun getProviderFactory(providerName: String): AdProvider? {
        return AdProviderFactory.getProvider(providerName)
    }

    /**
     * 销毁资源
     */
    fun destroy() {
        // Removes the factory's providers first, then clears the stored IDs.
        AdProviderFactory.destroyAll()
        AdConfigParam.destroy()
    }
}
