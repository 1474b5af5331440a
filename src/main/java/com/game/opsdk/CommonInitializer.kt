/*
 * Loads the assets configuration through BaseConfigManager when androidx.startup runs this
 * initializer at app start, with no dependencies. create hands off to the static initAssetsConfig,
 * which can also be called directly. It needs the context's applicationContext to be an
 * Application; otherwise it logs and returns. Any Exception is logged, not rethrown, so startup
 * goes on without the config.
 */
package com.game.opsdk

import android.app.Application
import android.content.Context

import androidx.startup.Initializer

import com.game.opsdk.core.config.BaseConfigManager
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 自动初始化 assets的配置文件
 */
class CommonInitializer: Initializer<Any> {

    companion object {
        /**
         * JvmStatic lets Java code call this as a plain static method on CommonInitializer.
         */
        @JvmStatic
        fun initAssetsConfig(context: Context) {
            try {
                val application = context.applicationContext as? Application
                if (application == null) {
                    OpLogUtil.e("自动初始化失败: application == null")
                    return
                }

                val time = System.currentTimeMillis()
                // This line logs the start timestamp in epoch milliseconds, not a duration; the
                // later log prints the real elapsed time.
                OpLogUtil.d("正在自动初始化 assets的配置... 耗时:${time} " )
                BaseConfigManager.initialize(application)
                OpLogUtil.d(" 读取assets的配置 成功 结束了，耗时 ：${System.currentTimeMillis() - time}")

            } catch (e: Exception) {
                OpLogUtil.e("自动初始化assets的配置 失败: $e")
            }
        }
    }

    override fun create(context: Context){
        // 自动初始化assets的配置
        initAssetsConfig(context)
    }

    // 无依赖（如果依赖其他 Initializer，可在此返回）
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
