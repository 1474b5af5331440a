/*
 * Creates and caches ad providers by name, using builder functions registered ahead of time. Names
 * are lowercased both when builders are registered and when providers are looked up, so "MAX" and
 * "max" share one entry. createProvider takes the name from the config, returns a cached instance
 * while it still reports initialized, and otherwise builds and initializes a new one. An instance
 * is cached only when its initialize call returns true. registerProvider must run before
 * createProvider for that name, and destroyAll drops the cached instances but keeps the builders.
 */
package com.game.opsdk.ad.provider

import android.app.Application
import com.game.opsdk.ad.config.AdConfig
import com.game.opsdk.ad.core.AdProvider
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 广告提供商工厂
 *
 */
object AdProviderFactory {
    /**
     * Registering the same name again replaces the earlier builder.
     */
    private val providerBuilders = mutableMapOf<String, (AdConfig) -> AdProvider>()
    /**
     * Holds only providers whose initialize returned true, keyed by the same lowercased name as
     * the builders.
     */
    private val providers = mutableMapOf<String, AdProvider>()

    /**
     * 注册广告提供商
     *
     * @param providerName 提供商名称（如 "max", "admob"）
     * @param builder 提供商构建函数（接收 AdConfig）
     */
    fun registerProvider(providerName: String, builder: (AdConfig) -> AdProvider) {
        providerBuilders[providerName.lowercase()] = builder
        OpLogUtil.d("OPAdLog", "已注册广告提供商: $providerName")
    }

    /**
     * 创建或获取广告提供商实例
     */
    fun createProvider(application: Application, config: AdConfig): AdProvider? {
        // A null provider name falls back to "max", so a config with no provider and one with
        // "Max" resolve to the same key.
        val providerName = (config.provider ?: "max").lowercase()

        // 检查缓存
        providers[providerName]?.let { cachedProvider ->
            if (cachedProvider.isInitialized()) {
                // A cached provider that no longer reports initialized is skipped, and a new
                // instance is built that replaces it in the cache on success.
                return cachedProvider
            }
        }

        // 获取构建器
        val builder = providerBuilders[providerName] ?: run {
            OpLogUtil.e("OPAdLog", "提供商构建器未找到: $providerName")
            return null
        }

        // 构建并初始化
        return try {
            // Exceptions from the builder or from initialize are caught below and give null, and
            // nothing is cached.
            val provider = builder(config)

            if (provider.initialize(application, config)) {
                providers[providerName] = provider
                OpLogUtil.d("OPAdLog", "提供商已创建并初始化: $providerName")
                provider
            } else {
                OpLogUtil.e("OPAdLog", "初始化提供商失败: $providerName")
                null
            }
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "创建提供商失败: $providerName", e)
            null
        }
    }

    /**
     * 获取特定提供商的实例
     */
    fun getProvider(providerName: String, sdkKey: String? = null): AdProvider? {
        return if (sdkKey == null) {
            // Without sdkKey this is a prefix match: "ma" finds "max". mutableMapOf keeps
            // insertion order, so the earliest cached match wins. With sdkKey the lookup is exact,
            // and the key's value is not used.
            providers.keys.firstOrNull {
                it.startsWith(providerName.lowercase())
            }?.let { providers[it] }
        } else {
            providers[providerName.lowercase()]
        }
    }

    /**
     * 销毁所有提供商
     */
    fun destroyAll() {
        // Builders stay registered, so createProvider can build fresh instances after this.
        providers.values.forEach { it.destroy() }
        providers.clear()
        OpLogUtil.d("OPAdLog", "所有提供商已销毁")
    }

    /**
     * 获取所有已注册的提供商名称
     */
    fun getRegisteredProviderNames(): List<String> {
        // Names are returned lowercased, as they were stored.
        return providerBuilders.keys.toList()
    }
}
