/*
 * Sends the startup events in order: first activation, then alive_init carrying the certificate
 * fingerprints from AppUtil as its parameters.
 */
package app.analytics.bisdk

import app.tracking.BisEventTracker
import com.game.opsdk.utils.AppUtil
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 发送BIS所有初始化事件
 */
class BisInitTask {
    fun execute() {
        // Both calls share one try, so if the first throws, alive_init is not sent and only an
        // error is logged.
        try {
            // 触发首次激活事件
            OpLogUtil.d("BISDKAdapter", "发送首次激活事件...")
            BisEventTracker.trackFirstActivation()
            // 触发初始化BIS客户端和系统事件收集器事件
            OpLogUtil.d("BISDKAdapter", "发送初始化 BISDK 事件...")
            BisEventTracker.track(
                /* eventName = */
                "alive_init",
                /* eventParams = */
                AppUtil.getCertificateFingerprints()
            )
            OpLogUtil.d("BISDKAdapter", " BISDK 客户端和系统事件收集器初始化成功")
        } catch (e: Exception) {
            OpLogUtil.e("BISDKAdapter", "异步初始化系统事件收集器失败", e)
        }
    }

}
