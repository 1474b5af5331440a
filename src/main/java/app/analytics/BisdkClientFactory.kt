/*
 * Builds the process-wide AnalyticsClient once, then publishes it in AnalyticsClient.instance. The
 * build creates an event store, wraps it in an AnalyticsEventStore configured from BISDKConfig,
 * puts an UploadManager over that store, and initializes GlobalEventParam. Later calls return that
 * instance and ignore their arguments.
 */
package app.analytics

import android.content.Context
import analytics.GlobalEventParam
import analytics.upload.UploadClient
import analytics2.EventStore
import app.analytics2.AnalyticsEventStore
import com.game.opsdk.analytic.core.config.BISDKConfig
import com.game.opsdk.utils.log.OpLogUtil
import upload.UploadManager

class BisdkClientFactory {
    fun createClient(
        context: Context,
        config: BISDKConfig,
        uploadClient: UploadClient?
    ):AnalyticsClient {
        //如果存在实例，直接返回
        AnalyticsClient.instance?.let {client ->
            return client
        }
        //双重校验锁， 避免多线程重复创建
       return synchronized(this) {
           // This second check inside the lock stops two threads that both passed the first check
           // from building two clients; the lock is this factory object, so it only orders calls
           // made through the same factory.
           AnalyticsClient.instance?.let { client ->
               return@synchronized client
           }
           OpLogUtil.d("BISDKClient","开始初始化 BISDKClient（单例模式）")
            // Every component below receives the application context, not the caller's context.
            val applicationContext = context.applicationContext
           OpLogUtil.d("BISDKClient","使用 ApplicationContext: ${applicationContext::class.java.simpleName}")

            //依次初始化所需组件
            //数据仓库初始化
           OpLogUtil.d("BISDKClient","初始化 AnalyticsRepository...")
            val analyticsRepository = EventStore.lock.getCache(applicationContext)
           OpLogUtil.d("BISDKClient","AnalyticsRepository 初始化完成")

            //数据存储初始化
           OpLogUtil.d("BISDKClient","初始化 StorageManager...")
            val storageManager = AnalyticsEventStore(
                repository = analyticsRepository,
                enabled=config.enableMemoryCache,
                maxCacheSize=config.maxMemoryCacheSize,
                retentionDays = config.databaseRetentionDays
            )
           OpLogUtil.d("BISDKClient","StorageManager 初始化完成")

            //数据上传管理器初始化
           OpLogUtil.d("BISDKClient","初始化 UploadManager...")

            // A null uploadClient throws here, before instance is set, so nothing is published and
            // a later call builds again.
            val uploadManager = UploadManager(
                config = config.uploadConfig,
                uploadClient!!,
                storageManager
            )
            OpLogUtil.d("BISDKClient"," UploadManager 初始化完成")

           OpLogUtil.d("BISDKClient","初始化 GlobalEventParam...")

            GlobalEventParam.getInstance()
                .init(applicationContext, config.adapterConfig)
           OpLogUtil.d("BISDKClient","GlobalEventParam 初始化完成")

           OpLogUtil.d("BISDKClient"," 创建 BISDKClient 实例...")
            val bisdkClient = AnalyticsClient(
                config = config,
                uploadManager = uploadManager,
            )

            // 设置单例实例
            AnalyticsClient.instance = bisdkClient
           OpLogUtil.d("BISDKClient"," BISDKClient 实例创建成功并设置为单例")

            // 标记为已初始化
            AnalyticsClient.initialized = true


           // The new client is the synchronized block's value and so the method's result.
           bisdkClient
       }
    }

}
