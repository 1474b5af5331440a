/*
 * Handles attribution data pushed through AttributionDataCallback. The payload is parsed, and when
 * its JSON form counts as changed for globalParam, the global campaign and channel are updated and
 * persisted, the AB module is asked to refresh its config, user properties are replaced, the JSON
 * is saved, and tracking events are sent. Unchanged data only refreshes user properties. Every
 * failure inside is logged and swallowed, so the callback never throws.
 */
package analytics

import app.tracking.BisEventTracker
import com.game.opsdk.analytic.core.model.UserProperties
import com.game.opsdk.core.api.AbConfigRefreshNotifierRegistry
import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.user.AttributionDataCallback
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 归因数据回调
 */
class AttributionDataListener(private val globalParam: GlobalEventParam) : AttributionDataCallback {

    override fun onAttributionDataReceived(data: Map<String, Any>) {
        // A mutable copy lets consume_time be removed without changing the caller's map.
        val originalData = data.toMutableMap()
        try {
            // 解析 Attribution 数据
            val attributionData = ConversionDataParser.parse(originalData)
            // If consume_time is missing or is not a Long, this cast throws, and the outer catch
            // logs it. Nothing below runs, even though parsing already succeeded.
            val consumeTime = originalData["consume_time"] as Long
            originalData.remove("consume_time")
            // 解析失败，即无效参数
            if (attributionData != null) {
                OpLogUtil.d(GlobalEventParam.TAG, "Received attribution data: ${originalData.keys}")
                val attributionMap = attributionData.toMap()
                OpLogUtil.d(GlobalEventParam.TAG, "获取的归因的属性字段: ${attributionMap.keys}")
                var newAttributionJson = globalParam.gson.toJson(attributionMap)
                OpLogUtil.d(GlobalEventParam.TAG, "获取的归因的json数据: ${newAttributionJson}")

                // Check if attribution data has changed
                if (globalParam.isAttributionChanged(newAttributionJson)) {
                    OpLogUtil.d(
                        GlobalEventParam.TAG,
                        "Attribution data changed, updating and reporting"
                    )

                    // Update campaign and channel values if available
                    if (attributionData.campaign.isNotEmpty()) {
                        // An empty campaign leaves both the in-memory value and the stored value
                        // as they were.
                        BaseGlobalParam.campaign = attributionData.campaign
                        // Save to shared preferences
                        globalParam.spUtils.putString(BaseGlobalParam.SP_KEY_CAMPAIGN ,attributionData.campaign)
                    }
                    // 设置channel
                    if (attributionData.mediaSource.isNotEmpty() && !attributionData.mediaSource.equals("unknown", true)) {
                        BaseGlobalParam.channelName = attributionData.mediaSource
                        // Save to shared preferences
                        globalParam.spUtils.putString(BaseGlobalParam.SP_KEY_CHANNEL ,attributionData.mediaSource)
                    }

                    // Mark attribution as completed
                    BaseGlobalParam.attributionBackTag = true

                    // 通知 AB 模块重新请求配置
                    try {
                        AbConfigRefreshNotifierRegistry.notifyRefreshConfig()
                        OpLogUtil.d(GlobalEventParam.TAG, "已通知 AB 模块重新请求配置")
                    } catch (e: Exception) {
                        OpLogUtil.e(GlobalEventParam.TAG, "通知 AB 模块重新请求配置失败", e)
                    }

                    // 用归因数据更新用户属性
                    globalParam.userProperties?.let {
                        it.users = attributionMap
                    } ?: run {
                        val userPropertiesObj = UserProperties(attributionMap, globalParam.customProperties?.toMutableMap())
                        globalParam.userProperties = userPropertiesObj
                    }

                    // Save attribution data to local storage
                    try {
                        // This is the same JSON string that was compared in isAttributionChanged.
                        globalParam.spUtils.putString("op_appsFlyer_attribution_data" ,newAttributionJson)
                        OpLogUtil.d(GlobalEventParam.TAG, "Attribution data saved to local storage")
                    } catch (e: Exception) {
                        OpLogUtil.e(
                            GlobalEventParam.TAG,
                            "Failed to save attribution data",
                            e
                        )
                    }
                    // The tracked map is the incoming data minus consume_time, which is passed
                    // separately. An "alive" event with no properties follows straight after.
                    BisEventTracker.track(consumeTime, originalData)
                    // 触发alive事件，上报一份alive 事件
                    BisEventTracker.track("alive",null)
                } else {
                    OpLogUtil.d(GlobalEventParam.TAG, "归因数据没有发生变化")
                    // 用归因数据更新用户属性
                    globalParam.userProperties?.let {
                        it.users = attributionMap
                    } ?: run {
                        val userPropertiesObj = UserProperties(attributionMap, globalParam.customProperties?.toMutableMap())
                        globalParam.userProperties = userPropertiesObj
                    }
                }
            }

            // This log line runs whether or not parsing succeeded.
            OpLogUtil.d(
                GlobalEventParam.TAG,
                "User properties updated from attribution data: ${originalData.keys}"
            )
        } catch (e: Exception) {
            OpLogUtil.e(
                GlobalEventParam.TAG,
                "Failed to update user properties from attribution data",
                e
            )
        }

    }
}
