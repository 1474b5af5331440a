package com.game.opsdk.core.config

import android.content.Context
import android.os.UserManager
import com.game.opsdk.model.AbTestWithApp
import com.game.opsdk.model.AdWithApp
import com.game.opsdk.model.AnalyticsWithApp
import com.game.opsdk.model.BaseConfigCollection
import com.game.opsdk.utils.log.OpLogUtil
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * BaseConfig 配置管理器
 * 单例模式，管理配置的加载和访问
 * 
 * 使用方式：
 * - 直接访问：使用 config、adWithApp、analyticsWithApp、abTestWithApp（如果已加载）
 * - 初始化：调用 initialize() 或 initializeAsync()
 *   （不使用通知机制，因为 initialize() 通常在使用前就会完成）
 *   注意：如果设备锁定，异步方法会返回 false，需要稍后重试
 */
internal object BaseConfigManager {

    /**
     * These flags are written on the IO coroutine and read from caller threads, so writes must be
     * visible across threads without a lock.
     */
    @Volatile
    internal var cachedConfig: BaseConfigCollection? = null

    @Volatile
    internal var initialized = false

    @Volatile
    internal var initializing = false // 标记是否正在初始化中，避免重复调用

    internal const val TAG = "BaseConfigManager"

    // IO 协程作用域（懒加载）
    private val ioScope by lazy { createIoScope() }

    /**
     * 创建 IO 协程作用域（使用 SupervisorJob，单个子协程失败不影响其他协程）
     */
    private fun createIoScope(): CoroutineScope {
        return CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    /**
     * 获取配置集合（如果已加载）
     * 
     * @return BaseConfigCollection? 如果已加载则返回缓存的配置，否则返回 null
     */
    fun getConfig(): BaseConfigCollection? {
        return cachedConfig
    }

    /**
     * 获取 AdWithApp 配置
     */
    fun getAdWithApp(): AdWithApp? {
        return cachedConfig?.getAdWithApp()
    }

    /**
     * 获取 AnalyticsWithApp 配置
     */
    fun getAnalyticsWithApp(): AnalyticsWithApp? {
        return cachedConfig?.getAnalyticsWithApp()
    }

    /**
     * 获取 AbTestWithApp 配置
     */
    fun getAbTestWithApp(): AbTestWithApp? {
        return cachedConfig?.getAbTestWithApp()
    }


    /**
     * 初始化配置（同步方式，在当前线程执行）
     * 
     * 注意：
     * 1. 如果配置已经初始化，直接返回缓存的配置，避免重复加载
     * 2. 如果正在初始化中，不等待，直接返回 false
     * 
     * @param context 应用上下文
     * @param callback 初始化完成后的回调，如果为 null 则不会执行回调
     * @return Boolean 如果本次成功初始化，返回 true；如果已初始化、初始化失败或正在进行中，返回 false
     */
    fun initialize(
        context: Context,
        callback: ((BaseConfigCollection?) -> Unit)? = null
    ): Boolean {
        // 如果已经初始化，直接返回缓存的配置
        if (initialized) {
            OpLogUtil.d("BaseConfigManager", "配置已初始化，直接返回缓存")
            // The callback fires only when a cache exists. The return value is still false, so
            // false does not by itself mean failure.
            cachedConfig?.let { config ->
                callback?.invoke(config)
            }
            return false // 缓存已存在，返回 false
        }

        // 如果正在初始化中，同步方法不等待，直接返回 false
        if (initializing) {
            OpLogUtil.d("BaseConfigManager", "配置正在初始化中，同步方法不等待，返回 false")
            // The callback is not invoked here, so a caller that arrives during a load gets
            // neither a value nor a later notification.
            return false // 同步方法不等待，返回 false
        }

        // 检查设备是否已解锁（Direct Boot 兼容性）
        if (!isDeviceUnlocked(context)) {
            OpLogUtil.w("BaseConfigManager", "设备未解锁，同步初始化失败（Direct Boot）")
            // The callback is not invoked when the device is locked, so callers must check the
            // return value and retry later.
            return false // 设备未解锁，返回 false
        }

        // 在当前线程执行初始化
        initializing = true
        OpLogUtil.d("BaseConfigManager", "开始同步初始化配置（当前线程）...")

        try {
            // 直接在当前线程读取配置，不调用 initialize 避免递归
            val config = BaseConfigReader.loadDefaultConfig(context)
            if (config != null) {
                cachedConfig = config
                // 调用初始化完成回调
                callback?.invoke(config)
                // This is set only after the callback returns, so isInitialized() is still false
                // while the callback runs. If the callback throws, the generic catch calls it
                // again with null and returns false, even though cachedConfig is already set.
                initialized = true
                OpLogUtil.d("BaseConfigManager", "配置同步初始化成功")
                // 注意：initializing 状态会在 finally 块中统一清除
                return true // 初始化成功，返回 true
            } else {
                // No callback is invoked on this path. Execution falls through to the final return
                // false.
                OpLogUtil.e("BaseConfigManager", "配置同步初始化失败：读取配置返回 null")
            }
        } catch (e: SecurityException) {
            OpLogUtil.e("BaseConfigManager", "配置同步初始化安全异常（可能是设备锁定导致）", e)
            callback?.invoke(null)
            return false
        } catch (e: IOException) {
            OpLogUtil.e("BaseConfigManager", "配置同步初始化 IO 异常", e)
            callback?.invoke(null)
            return false
        } catch (e: Exception) {
            OpLogUtil.e("BaseConfigManager", "配置同步初始化异常", e)
            callback?.invoke(null)
            return false
        } finally {
            // This runs on every exit path, including the successful return, so a finished attempt
            // never leaves a later call stuck on the "initializing" branch.
            initializing = false // 确保清除初始化状态
        }

        // 如果执行到这里，说明读取配置返回 null
        return false // 初始化失败，返回 false
    }

    /**
     * 初始化配置（异步方式，在 IO 线程池执行）
     * 注意：如果配置已经初始化，会直接返回缓存的配置，避免重复加载
     * 
     * 注意：如果设备锁定，此方法会返回 false，需要稍后重试。
     * 调用方可以在配置缺失时稍后重试，或者使用其他机制来应对设备锁定。
     * 
     * @param context 应用上下文
     * @param callback 初始化完成后的回调，如果为 null 则不会执行回调
     * @return Boolean 如果异步初始化已启动，返回 true；如果已初始化、正在初始化中或设备未解锁，返回 false
     */
    fun initializeAsync(
        context: Context,
        callback: ((BaseConfigCollection?) -> Unit)? = null
    ): Boolean {
        // 如果已经初始化，直接返回缓存的配置
        if (initialized) {
            OpLogUtil.d("BaseConfigManager", "配置已初始化，直接返回缓存")
            cachedConfig?.let { config ->
                callback?.invoke(config)
            }
            return false // 缓存已存在，返回 false
        }

        // 如果正在初始化中，不执行回调，直接返回
        if (initializing) {
            OpLogUtil.d("BaseConfigManager", "配置正在初始化中，等待完成...")
            return false // 正在初始化中，返回 false
        }

        // 检查设备是否已解锁（Direct Boot 兼容性）
        // 如果设备未解锁，延迟初始化以避免 Direct Boot 相关问题
        if (!isDeviceUnlocked(context)) {
            OpLogUtil.w("BaseConfigManager", "设备未解锁，延迟配置初始化以避免 Direct Boot 相关问题")
            // 注意：如果设备锁定，异步方法无法执行初始化，返回 false
            // 调用方可以在配置缺失时稍后重试，或者使用其他机制来应对设备锁定
            return false // 设备未解锁，无法执行初始化，返回 false
        }

        // 设置初始化标志
        initializing = true
        OpLogUtil.d("BaseConfigManager", "开始异步初始化配置...")

        // 无论初始化成功还是失败都会调用回调
        ioScope.launch(Dispatchers.IO) {
            try {
                // 直接在 IO 线程池中读取配置，不调用 initialize 避免递归
                val config = BaseConfigReader.loadDefaultConfig(context)
                if (config != null) {
                    cachedConfig = config
                    // Unlike the synchronous path, the flag is set before the callback, so the
                    // callback already sees isInitialized() as true.
                    initialized = true
                    OpLogUtil.d("BaseConfigManager", "配置异步初始化成功")
                    callback?.invoke(config)
                } else {
                    OpLogUtil.e("BaseConfigManager", "配置异步初始化失败：读取配置返回 null")
                    callback?.invoke(null)
                }
            } catch (e: SecurityException) {
                OpLogUtil.e("BaseConfigManager", "配置异步初始化安全异常（可能是设备锁定导致）", e)
                callback?.invoke(null)
            } catch (e: IOException) {
                OpLogUtil.e("BaseConfigManager", "配置异步初始化 IO 异常", e)
                callback?.invoke(null)
            } catch (e: Exception) {
                OpLogUtil.e("BaseConfigManager", "配置异步初始化异常", e)
                callback?.invoke(null)
            } finally {
                // 确保清除初始化标志，即使回调执行失败也要清除，避免永久锁定
                initializing = false
            }
        }
        
        // True means only that the load was started. Success or failure is reported later through
        // the callback.
        return true // 异步初始化已启动，返回 true
    }

    /**
     * 添加配置加载监听器（已废弃）
     * 
     * 注意：此方法已废弃，因为 initialize() 通常在使用前就会完成。
     * 如果配置已加载，会直接通知监听器。否则，监听器会被忽略。
     * 
     * @param listener 配置初始化完成监听器
     */
    @Deprecated("监听器机制已废弃，因为 initialize() 通常在使用前就会完成", ReplaceWith(""))
    fun addListener(listener: ConfigInitializedListener) {
        // 使用缓存的配置（不使用加锁，因为读取是原子操作）
        val config = cachedConfig
        // The listener is invoked once, synchronously, only if a config is already cached.
        // Otherwise it is dropped and never called later.
        if (config != null) {
            // 配置已加载，通知监听器
            try {
                listener.onConfigInitialized(config)
            } catch (e: Exception) {
                // An exception from the listener is logged and swallowed, so it never reaches the
                // caller.
                OpLogUtil.e("BaseConfigManager", "通知监听器失败", e)
            }
        }
        // 如果配置未加载，监听器会被忽略
    }

    /**
     * 移除配置加载监听器（已废弃）
     * 
     * 注意：此方法已废弃，因为不再使用监听器机制。
     * 
     * @param listener 要移除的监听器
     */
    @Deprecated("监听器机制已废弃，因为 initialize() 通常在使用前就会完成", ReplaceWith(""))
    fun removeListener(listener: ConfigInitializedListener) {
        // 不需要做任何操作，因为监听器不会被保存
    }

    /**
     * 检查配置是否已初始化
     * 
     * @return Boolean 如果配置已初始化则返回 true
     */
    fun isInitialized(): Boolean {
        return initialized
    }

    /**
     * 从 assets 目录读取配置文件（不使用缓存，直接读取文件）
     * 
     * @param context 应用上下文
     * @param fileName 配置文件名
     * @return String? 返回配置文件内容字符串，如果读取失败则返回 null
     */
    fun readConfigFromAssets(context: Context, fileName: String): String? {
        // This bypasses cachedConfig entirely. Both a null read and any exception produce null, so
        // callers cannot tell a missing file from a read error.
        return try {
            val content = BaseConfigReader.readAssetFile(context, fileName)
            if (content != null) {
                OpLogUtil.d("BaseConfigManager", "读取配置文件成功: $fileName")
            } else {
                OpLogUtil.e("BaseConfigManager", "读取配置文件失败: $fileName，返回 null")
            }
            content
        } catch (e: Exception) {
            OpLogUtil.e("BaseConfigManager", "读取配置文件异常: $fileName", e)
            null
        }
    }

    /**
     * 重置配置状态
     */
    fun reset() {
        // The initializing flag is left untouched. A load already running on the IO scope can
        // still set cachedConfig and initialized after this reset.
        cachedConfig = null
        initialized = false
        OpLogUtil.d("BaseConfigManager", "配置已重置")
    }

    /**
     * 检查设备是否已解锁（Direct Boot 兼容性检查）
     * 
     * @param context 应用上下文
     * @return Boolean 如果设备已解锁（或无法确定）则返回 true
     */
    private fun isDeviceUnlocked(context: Context): Boolean {
        // Every uncertain outcome resolves to true, including a missing UserManager or any
        // exception, so only a definite locked answer blocks initialization.
        return try {
            // 使用 UserManager.isUserUnlocked()
            val userManager = context.getSystemService(Context.USER_SERVICE) as? UserManager
            if (userManager != null) {
                // isUserUnlocked() 返回 true 表示设备已解锁
                return userManager.isUserUnlocked
            }

            // 如果 UserManager 不可用，假设设备已解锁
            true
        } catch (e: SecurityException) {
            // 访问 UserManager 权限异常，假设设备已解锁
            OpLogUtil.w("BaseConfigManager", "检查设备解锁状态权限异常，假设已解锁", e)
            // Treating a permission error as unlocked lets loading proceed. If storage really is
            // unavailable, the load's own SecurityException catch handles it.
            true
        } catch (e: Exception) {
            // 其他异常，假设设备已解锁
            OpLogUtil.w("BaseConfigManager", "检查设备解锁状态失败，假设已解锁", e)
            true
        }
    }
}
