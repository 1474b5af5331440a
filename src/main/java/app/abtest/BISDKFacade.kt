/*
 * Holds one shared analytics client and wraps its calls, skipping each with a warning when no
 * client exists or the call throws. The Context overload of initialize creates the client from the
 * config's adapter settings. The Application overload goes through BISDKBuilder, which calls back
 * into the Context overload. The other methods read instance, and destroy releases and clears it.
 */
package app.abtest

import android.app.Application
import android.content.Context
import analytics.upload.UploadClient
import app.analytics.AnalyticsClient
import app.analytics.BisdkClientFactory
import com.game.opsdk.analytic.core.config.BISDKConfig
import com.game.opsdk.utils.log.OpLogUtil

object BISDKFacade {

    /**
     * Public and mutable. Each wrapper copies it into a local first, so the null check smart-casts
     * and still holds if the property is reassigned during the call.
     */
    var instance: AnalyticsClient? = null

    fun initialize(context: Context, biConfig: BISDKConfig) {
        OpLogUtil.d("BISHKEK", "开始初始化 BISDK（核心方法）")
        // With an empty baseUrl no client is built and any earlier instance is kept.
        if (biConfig.adapterConfig.baseUrl.isEmpty()) {
            OpLogUtil.e("BISHKEK", " BISDK 初始化失败：baseUrl 为空，跳过初始化")
        } else {
            OpLogUtil.d("BISHKEK", " 创建 HttpTransport...")
            val transport = UploadClient(
                biConfig.adapterConfig.baseUrl,
                biConfig.adapterConfig.appId,
                biConfig.adapterConfig.appSecret,
                biConfig.adapterConfig.enableDebug
            )
            OpLogUtil.d("BISHKEK", " HttpTransport 创建成功")
            OpLogUtil.d("BISHKEK", "调用 BISDKClient.initialize()...")
            // Replaces any earlier instance without destroying it.
            instance = BisdkClientFactory().createClient(context, biConfig, transport)
            OpLogUtil.d("BISHKEK", "BISDK 初始化成功：BISDKClient 实例已创建")
        }
    }

    /**
     * Kotlin picks this overload for an Application argument. The builder holds a plain Context,
     * so its call resolves to the other overload and does not recurse.
     */
    fun initialize(ctx: Application, biConfig: BISDKConfig) {
        OpLogUtil.d("BISHKEK", "🔧 开始初始化 BISDK（简化版接口）")

        val builder = BISDKBuilder(ctx)
        builder.setConfig(biConfig)
        val sdk = builder.build()

        // Only logs; the returned client is not stored here.
        if (sdk == null) {
            OpLogUtil.e("BISHKEK", " BISDK 初始化失败：BISDKBuilder.build() 返回 null")
            return
        }

        OpLogUtil.d("BISHKEK", "BISDK 初始化成功：BISDKBuilder.build() 返回客户端实例")
    }

    fun getPendingEventCount(): Int {
        val client = instance
        if (client == null) {
            OpLogUtil.w("BISHKEK", "BISDK not initialized, returning 0")
            return 0
        }
        // Returns 0 both when uninitialized and when counting fails, so 0 does not prove an empty
        // queue.
        return try {
            client.uploadManager.getPendingEventCount()
        } catch (e: Exception) {
            OpLogUtil.w("BISHKEK", "Failed to get pending event count", e)
            0
        }
    }

    fun setUserProperties(userProperties: Map<String, Any>) {
        val client = instance
        if (client == null) {
            OpLogUtil.w("BISHKEK", "BISDK not initialized, skipping setUserProperties")
            return
        }
        try {
            client.setUserProperties(userProperties)
        } catch (e: Exception) {
            OpLogUtil.w("BISHKEK", "Failed to set user properties", e)
        }
    }

    fun trackEvent(eventName: String, eventType: Int, eventParams: Map<String, Any?>) {
        val client = instance
        if (client == null) {
            OpLogUtil.w("BISHKEK", "BISDK not initialized, skipping event: $eventName")
            return
        }
        try {
            // The cast is unchecked, so null values in eventParams reach the client unchanged.
            @Suppress("UNCHECKED_CAST")
            client.trackEvent(eventName, eventType, eventParams as Map<String, Any>)
        } catch (e: Exception) {
            OpLogUtil.w("BISHKEK", "Failed to track event: $eventName", e)
        }
    }

    fun destroy() {
        // A second destroy finds null and does nothing.
        instance?.destroy()
        instance = null
    }

}
