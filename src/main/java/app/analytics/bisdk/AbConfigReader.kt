package app.analytics.bisdk

import android.content.Context
import app.abtest.ExperimentConfig
import com.game.opsdk.core.config.BaseConfigManager
import com.game.opsdk.model.AbTestWithApp
import com.game.opsdk.utils.GsonUtil
import com.game.opsdk.utils.log.OpLogUtil
import java.io.IOException

/**
 * 广告配置读取工具类
 *
 * 从 base 模块的广告配置管理器读取配置信息
 */
class AbConfigReader private constructor() {

    /**
     * 读取广告配置
     *
     * 从 base 模块读取广告配置信息
     *
     * @param context Context 对象
     * @return 广告配置对象，如果读取失败则返回 null
     */
    fun readAbConfig(context: Context): AbConfig? {
        return try {
            // 直接从 base 模块的 BaseConfigManager 单例中读取广告配置
            val config = BaseConfigManager.getAbTestWithApp()

            // Fast path only when the base singleton already holds a config; callers must tolerate
            // null on the first call and retry later.
            if (config != null) {
                OpLogUtil.d(LOG_TAG, "从 base 配置中读取广告配置成功（已初始化，快速路径）")
                toAbConfig(config)
            } else {
                // 配置未初始化，触发初始化
                BaseConfigManager.initialize(context) { collection ->
                    if (collection != null) {
                        OpLogUtil.d(LOG_TAG, "配置在后台初始化完成")
                    }
                }
                // Initialization runs asynchronously, so this call never waits for it; the
                // callback only logs and does not deliver the result back to this caller.
                null // 首次访问返回 null
            }
        } catch (e: IOException) {
            OpLogUtil.e(LOG_TAG, "从 base 读取配置失败: ", e)
            null
        } catch (e: Exception) {
            OpLogUtil.e(LOG_TAG, "解析 base 配置失败", e)
            null
        }
    }

    /**
     * 读取 op_sdk_ab_config.json 配置
     *
     * 通过 base 模块从 assets 读取并解析配置数据
     *
     * @param context Context 对象
     * @return 配置对象，如果读取失败则返回 null
     */
    fun readConfigResponse(context: Context): ExperimentConfig? {
        return try {
            // 通过 base 模块的 BaseConfigManager 从 assets 读取配置
            val jsonContent = BaseConfigManager.readConfigFromAssets(context, "op_sdk_ab_config.json")

            // An empty file is treated the same as a missing one, so Gson is never asked to parse
            // an empty string.
            if (jsonContent != null && jsonContent.isNotEmpty()) {
                // Any JSON that does not fit ExperimentConfig throws and falls into the general
                // catch below, returning null.
                GsonUtil.gson.fromJson(jsonContent, ExperimentConfig::class.java)
            } else {
                OpLogUtil.e(LOG_TAG, "base 配置为空")
                null
            }
        } catch (e: IOException) {
            OpLogUtil.e(LOG_TAG, "从 base 读取配置失败: ", e)
            null
        } catch (e: Exception) {
            OpLogUtil.e(LOG_TAG, "解析 base 配置失败", e)
            null
        }
    }

    /**
     * 从 assets 读取配置文件
     *
     * @param context Context 对象
     * @param fileName 配置文件名
     * @return 配置内容字符串，如果读取失败则返回 null
     */
    fun readConfigFile(context: Context, fileName: String): String? {
        return try {
            // 直接从 base 模块的 BaseConfigManager 单例中读取配置
            BaseConfigManager.readConfigFromAssets(context, fileName)
        } catch (e: IOException) {
            OpLogUtil.e(LOG_TAG, "从 base 读取配置失败: ", e)
            null
        } catch (e: Exception) {
            OpLogUtil.e(LOG_TAG, "解析 base 配置失败", e)
            null
        }
    }

    /**
     * 将 AbTestWithApp 转换为 AbConfig
     */
    private fun toAbConfig(ab: AbTestWithApp): AbConfig {
        // Release and debug product IDs map to appId and targetAppId respectively; swapping them
        // would route the wrong placement in each mode.
        return AbConfig(
            appId = ab.releaseProductId,
            targetAppId = ab.debugProductId,
            abDebug = ab.abDebug,
            enableDebug = ab.enableDebug,
            channel = ab.channel,
        )
    }

    companion object {
        private const val LOG_TAG = "AbConfigReader"

        /**
         * 创建一个广告配置读取工具类
         * @return 工具类实例
         */
        fun newReader(): AbConfigReader {
            // Each call builds a new reader; it holds no state, so sharing or discarding instances
            // makes no difference.
            return AbConfigReader()
        }
    }
}
