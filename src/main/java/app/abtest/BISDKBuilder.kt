/*
 * Builds the analytics client by running the facade's Context-based initialization with the stored
 * config, then reading the client from AnalyticsClient.instance; setConfig must be called before
 * build.
 */
package app.abtest

import android.content.Context
import app.analytics.AnalyticsClient
import com.game.opsdk.analytic.core.config.BISDKConfig
import com.game.opsdk.utils.log.OpLogUtil

internal class BISDKBuilder(private val context: Context) {
    
    /**
     * Set only by setConfig; reading it before that throws UninitializedPropertyAccessException,
     * which the catch in build turns into a null result.
     */
    private lateinit var biConfig: BISDKConfig

    
    internal fun setConfig(biConfig: BISDKConfig) {
        this.biConfig = biConfig
    }
    
    fun build(): AnalyticsClient? {
        OpLogUtil.d("BISDKBuilder", "🔨 开始构建 BISDK...")
        return try {
            OpLogUtil.d("BISDKBuilder", "📞 调用 BISHKEK.initialize()...")
            // 初始化 BISDK
            BISDKFacade.initialize(context, biConfig)
            OpLogUtil.d("BISDKBuilder", "✅ BISHKEK.initialize() 调用完成")
            
            OpLogUtil.d("BISDKBuilder", "🔍 获取 BISDKClient 实例...")
            // The facade call above writes BISDKFacade.instance, but this reads the separate
            // holder on AnalyticsClient.
            val client = AnalyticsClient.instance
            
            if (client == null) {
                OpLogUtil.e("BISDKBuilder", " 可能的原因：1) BISDKClient.initialize() 内部发生异常 2) 单例模式初始化失败")
                return null
            }
            
            OpLogUtil.d("BISDKBuilder", "BISDK 构建成功：BISDKClient 实例已获取")
            client
        } catch (e: Exception) {
            OpLogUtil.e("BISDKBuilder", " BISDK 构建过程中发生异常", e)
            OpLogUtil.e("BISDKBuilder", "❌ 异常类型: ${e::class.java.simpleName}, 异常消息: ${e.message}")
            e.printStackTrace()
            null
        }
    }
}
