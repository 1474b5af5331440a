/*
 * Assembles an EventBundle from a batch of queued events and the current GlobalEventParam
 * singleton state. That state covers user properties, identifiers, a device map, an app map and a
 * send timestamp. State is read when the method is called, so parts not yet initialized appear as
 * null, or as "" for uuid and duid. Building a bundle can also fill globalParam.advertisingId and
 * overwrite appInfo.adsdkVersion.
 */
package analytics

import com.game.opsdk.analytic.core.model.EventBundle
import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.user.UserAnalyticsSDK
import com.game.opsdk.utils.log.OpLogUtil
import java.util.UUID

/**
 * 事件包构建器
 */
object EventBundleFactory {
     /**
      * Each call makes a fresh bundle id of the form "bundle_<random UUID>". Only the wrapped
      * AnalyticsEvent values are sent; queue fields such as retryCount and status are dropped.
      */
     fun createEventBundle(events: List<QueuedEvent>): EventBundle {
        val globalParam = GlobalEventParam.getInstance()

        return EventBundle(
            eventBundleId = "bundle_${UUID.randomUUID()}",
            events = events.map { it.event },
            userProperties = globalParam.userProperties.let { userProperties ->
                if (userProperties == null) {
                    // With no user properties the bundle carries null, and the advertising ID
                    // lookup is skipped as well.
                    OpLogUtil.w(GlobalEventParam.TAG, "User properties not initialized")
                    null
                } else {
                    // 广告ID为空时从 UserAnalyticsSDK 获取
                    if (globalParam.advertisingId.isNullOrEmpty()) {
                        // A missing advertising ID is fetched lazily and stored on globalParam, so
                        // later bundles reuse it. On failure the bundle is still built with the
                        // current null or empty value.
                        try {
                            globalParam.advertisingId = UserAnalyticsSDK.getAdvertisingID()
                        } catch (e: Exception) {
                            OpLogUtil.w(GlobalEventParam.TAG, "Failed to get Firebase GA ID from UserAnalyticsSDK", e)
                        }
                    }
                    userProperties.toMap(globalParam.advertisingId, globalParam.oldUuid)
                }
            },
            uuid = globalParam.uuid ?: "",
            duid = globalParam.duid ?: "",
            device = globalParam.deviceInfo?.let { deviceInfo ->
                mapOf(
                    "platform" to deviceInfo.platform,
                    "os_version" to deviceInfo.osVersion,
                    "resolution" to deviceInfo.resolution,
                    "inch" to deviceInfo.inch,
                    "memory" to deviceInfo.memory,
                    "cpu_cores" to deviceInfo.cpuCores,
                    "device_category" to deviceInfo.deviceCategory,
                    "network_status" to deviceInfo.networkStatus,
                    "time_zone_offset_seconds" to deviceInfo.timeZoneOffsetSeconds,
                    "language" to deviceInfo.language,
                    "device_manufacturer" to deviceInfo.deviceManufacturer,
                    "device_brand_name" to deviceInfo.deviceBrandName,
                    "device_model_name" to deviceInfo.deviceModelName,
                    "android_id" to deviceInfo.androidId,
                    "screen_density" to deviceInfo.screenDensity,
                    "is_emulator" to deviceInfo.isEmulator,
                    "is_rooted" to deviceInfo.isRooted,
                    "user_agent" to deviceInfo.userAgent
                )
            },
            appInfo =globalParam.appInfo?.let {
                // The shared AppInfo is changed in place, so the latest
                // BaseGlobalParam.adSdkVersion is sent. This also replaces the "1.0.0" default
                // from AppInfoFactory, even with an empty value.
                val appInfo=globalParam.appInfo
                if (appInfo != null){
                    appInfo.adsdkVersion = BaseGlobalParam.adSdkVersion
                }
                mapOf(
                "app_bundle_id" to appInfo?.appBundleId,
                "app_version_code" to appInfo?.appVersionCode,
                "app_version_name" to appInfo?.appVersionName,
                "analytics_sdk_version" to appInfo?.analyticsSdkVersion,
                "install_timestamp" to appInfo?.installTimestamp,
                "update_time" to appInfo?.updateTime,
                "product_id" to appInfo?.productId,
                "channel" to appInfo?.channel,
                "build_type" to appInfo?.buildType,
                "adsdk_version" to appInfo?.adsdkVersion
            )},
            timestamp = System.currentTimeMillis()
        )
    }
}
