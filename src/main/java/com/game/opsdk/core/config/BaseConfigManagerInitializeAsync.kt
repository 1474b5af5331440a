/*
 * Loads the default config, stores it in BaseConfigManager's shared state and reports the result
 * to the caller on the main thread. On success the config is cached and the initialized flag is
 * set. On a null result or an exception, only the initializing flag is cleared. Every path clears
 * initializing before invoking onInitialized, which receives the config or null.
 */
package com.game.opsdk.core.config

import android.content.Context

import com.game.opsdk.model.BaseConfigCollection
import com.game.opsdk.utils.log.OpLogUtil

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 异步初始化配置，并在完成后通知调用方。
 *
 * @param context 应用上下文
 * @param onInitialized 初始化完成回调，参数可能为 null（初始化失败）
 */
internal suspend fun initializeAsync(
    context: Context,
    onInitialized: (BaseConfigCollection?) -> Unit
) {
    try {
        val config = BaseConfigReader.loadDefaultConfig(context)
        if (config != null) {
            // The config is stored before the flag is raised. A null result touches neither, so
            // initialized keeps its earlier value.
            BaseConfigManager.cachedConfig = config
            BaseConfigManager.initialized = true
            OpLogUtil.d(BaseConfigManager.TAG, "配置初始化成功")
        } else {
            OpLogUtil.e(BaseConfigManager.TAG, "配置初始化失败：读取配置返回 null")
        }
        BaseConfigManager.initializing = false
        // 在主线程执行回调
        withContext(Dispatchers.Main.immediate) {
            // If onInitialized throws here, the general Exception handler below catches it and
            // invokes the callback a second time, with null.
            onInitialized(config)
        }
    } catch (e: SecurityException) {
        OpLogUtil.e(BaseConfigManager.TAG, "配置初始化安全异常（可能是设备锁定导致）", e)
        BaseConfigManager.initializing = false
        // 在主线程执行回调
        withContext(Dispatchers.Main.immediate) {
            onInitialized(null)
        }
    } catch (e: IOException) {
        OpLogUtil.e(BaseConfigManager.TAG, "配置初始化 IO 异常（可能是 Android 11 后台限制导致）", e)
        BaseConfigManager.initializing = false
        // 在主线程执行回调
        withContext(Dispatchers.Main.immediate) {
            onInitialized(null)
        }
    } catch (e: Exception) {
        OpLogUtil.e(BaseConfigManager.TAG, "配置初始化异常", e)
        BaseConfigManager.initializing = false
        // 在主线程执行回调
        withContext(Dispatchers.Main.immediate) {
            onInitialized(null)
        }
    }
}
