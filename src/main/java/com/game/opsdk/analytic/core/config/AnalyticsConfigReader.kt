/*
 * Builds analytics adapter settings from the base configuration held by BaseConfigManager.
 * readConfig delegates to readFromAssets, which returns a converted AnalyticsConfig only when the
 * base configuration is already available. Otherwise it starts background initialization of the
 * base configuration and returns null at once, so a caller has to call again later to get a
 * config. Any exception is logged and becomes null.
 */
package com.game.opsdk.analytic.core.config

import android.content.Context
import com.game.opsdk.analytic.core.adapter.AdapterConfig
import com.game.opsdk.core.config.BaseConfigManager
import com.game.opsdk.model.AnalyticsWithApp
import com.game.opsdk.utils.log.OpLogUtil
import com.google.gson.Gson
import java.io.IOException

/**
 * 统计配置读取器
 * 
 * 功能：
 * - 从 base 配置中读取统计配置
 * - 如果 base 未初始化，异步初始化，不阻塞启动
 */
internal object AnalyticsConfigReader {
    private const val TAG = "AnalyticsConfigReader"

    private val gson = Gson()

    // 默认配置文件名
    const val DEFAULT_CONFIG_FILE = "op_analytics_config.json"

    /**
     * 读取统计配置并转换为 AdapterConfig，未读取到时返回 null
     */
    fun readConfig(context: Context): AdapterConfig? {
        val config = readFromAssets(context)
        // A null from readFromAssets passes straight through as null because of the safe call.
        return config?.toAdapterConfig()
    }

    /**
     * 从 base 配置中读取统计配置
     * 
     * base 未初始化时在后台异步初始化，并返回 null
     */
    fun readFromAssets(context: Context): AnalyticsConfig? {
        return try {
            // 优先从 base 中读取（如果已初始化）
            val analyticsWithApp = BaseConfigManager.getAnalyticsWithApp()
            if (analyticsWithApp != null) {
                OpLogUtil.d(TAG, "从 base 配置中读取统计配置成功（已初始化，快速路径）")
                return convertToAnalyticsConfig(analyticsWithApp)
            }
            
            // base 未初始化，在后台异步初始化，不阻塞启动
            OpLogUtil.w(TAG, "配置未初始化，将在后台异步初始化，不阻塞启动")
            // The callback only logs; it does not pass the loaded config back to this reader's
            // caller.
            BaseConfigManager.initializeAsync(context) { config ->
                if (config != null) {
                    OpLogUtil.d(TAG, "配置在后台初始化完成")
                }
            }
            
            // Null here means the configuration is not ready yet, not that reading failed.
            null
        } catch (e: IOException) {
            OpLogUtil.e(TAG, "Failed to read config from base: $DEFAULT_CONFIG_FILE", e)
            null
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "Failed to parse config from base", e)
            null
        }
    }
    
    /**
     * 将 AnalyticsWithApp 转换为 AnalyticsConfig
     */
    private fun convertToAnalyticsConfig(analyticsWithApp: com.game.opsdk.model.AnalyticsWithApp): AnalyticsConfig {
        // releaseProductId becomes appId and eventUploadUrl becomes baseUrl; adSdkVersion is not
        // copied, so AnalyticsConfig's default applies.
        return AnalyticsConfig(
            appId = analyticsWithApp.releaseProductId,
            appSecret = analyticsWithApp.appSecret,
            baseUrl = analyticsWithApp.eventUploadUrl,
            enableDebug = analyticsWithApp.enableDebug,
            channel = analyticsWithApp.channel,
            attributionSdkType = analyticsWithApp.attributionSdkType,
            attributionAppKey = analyticsWithApp.attributionAppKey,
            attributionAppToken = analyticsWithApp.attributionAppToken
        )
    }
}
