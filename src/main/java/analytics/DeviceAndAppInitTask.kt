/*
 * Runs the init sequence for a GlobalEventParam in a fixed order: device info, then app info, then
 * GlobalEventParam.initSdk, and finally the status flags. initialized becomes true only if every
 * step returns normally. initializing is cleared on both the success and the failure path.
 */
package analytics

import android.content.Context
import com.game.opsdk.analytic.core.adapter.AdapterConfig
import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 设备信息和应用信息初始化任务
 * 在协程中异步执行
 */
class DeviceAndAppInitTask(
    private val globalParam: GlobalEventParam,
    private val context: Context,
    private val config: AdapterConfig
) {

    fun execute() {
        try {
            // 1. 初始化设备信息
            OpLogUtil.d(GlobalEventParam.TAG, "开始异步初始化设备信息...")
            globalParam.deviceInfo = DeviceInfoFactory.createDeviceInfo(context)
            OpLogUtil.d(GlobalEventParam.TAG, "设备信息初始化完成")

            // 2. 初始化应用信息
            OpLogUtil.d(GlobalEventParam.TAG, "开始异步初始化应用信息...")
            // The ad SDK version is read from BaseGlobalParam at this moment. An empty value
            // becomes "1.0.0" inside AppInfoFactory.
            globalParam.appInfo = AppInfoFactory.createAppInfo(
                context = context,
                appId = config.appId,
                adSdkVersion = BaseGlobalParam.adSdkVersion
            )
            OpLogUtil.d(GlobalEventParam.TAG, "应用信息初始化完成")

            // 3. 调用SDK初始化
            GlobalEventParam.initSdk(globalParam,context, config)

            // 4. 标记初始化完成
            globalParam.initialized = true
            // initialized is set before initializing is cleared, so the two flags are never both
            // false on the success path.
            globalParam.initializing = false

            OpLogUtil.d(GlobalEventParam.TAG, "GlobalEventParam 异步初始化完成")
        } catch (e: Exception) {
            OpLogUtil.e(GlobalEventParam.TAG, "异步初始化 GlobalEventParam 失败", e)
            // 初始化失败
            globalParam.initialized = false
            // Values assigned before the failure, such as deviceInfo or appInfo, stay on
            // globalParam.
            globalParam.initializing = false
        }
    }
}
