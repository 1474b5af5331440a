/*
 * Turns the formatted device map from DeviceUtils into a typed DeviceInfo, with a default for each
 * missing key. Screen density, the emulator flag and the root flag come from separate calls rather
 * than from the map. Any cast failure is not caught here and reaches the caller.
 */
package analytics

import android.content.Context
import com.game.opsdk.analytic.core.model.DeviceInfo
import com.game.opsdk.utils.DeviceUtils

/**
 * 设备信息工厂
 */
object DeviceInfoFactory {
    /**
     * 获取设备信息
     */
    fun createDeviceInfo(context: Context): DeviceInfo {
        // 使用DeviceUtils获取格式化的设备信息
        val deviceInfoMap = DeviceUtils.getFormattedDeviceInfo(context)
        DeviceUtils.getAllDeviceInfo(context)
        
        // 从格式化结果中读取的设备信息
        val platform = (deviceInfoMap["platform"] ?: "android") as String
        // A missing key yields the default. A value of the wrong type makes the cast throw
        // ClassCastException.
        val osVersion = (deviceInfoMap["os_version"] ?: "") as String
        val resolution = (deviceInfoMap["resolution"] ?: "") as String
        // inch must be stored as a Double. An Int or Float value fails the cast even if it is
        // numeric.
        val inch = (deviceInfoMap["inch"] ?: 0.0) as Double
        // memory, cpu_cores and time_zone_offset_seconds must be Int. A Long value, for example,
        // would throw.
        val memory = (deviceInfoMap["memory"] ?: 0) as Int
        val cpuCores = (deviceInfoMap["cpu_cores"] ?: 0) as Int
        val deviceCategory = (deviceInfoMap["device_category"] ?: "") as String
        val networkStatus = (deviceInfoMap["network_status"] ?: "") as String
        val timeZoneOffsetSeconds = (deviceInfoMap["time_zone_offset_seconds"] ?: 0) as Int
        val language = (deviceInfoMap["language"] ?: "") as String
        val deviceManufacturer = (deviceInfoMap["device_manufacturer"] ?: "") as String
        val deviceBrandName = (deviceInfoMap["device_brand_name"] ?: "") as String
        val deviceModelName = (deviceInfoMap["device_model_name"] ?: "") as String
        val androidId = (deviceInfoMap["android_id"] ?: "") as String
        
        // 单独获取的信息
        val screenDensity = context.resources.displayMetrics.density.toString()
        val isEmulator = DeviceUtils.isEmulator(context)
        val isRooted = DeviceUtils.isRooted(context, true)
        val userAgent = (deviceInfoMap["user_agent"] ?: "") as String
        
        return DeviceInfo(
            platform = platform,
            osVersion = osVersion,
            resolution = resolution,
            inch = inch,
            memory = memory,
            cpuCores = cpuCores,
            deviceCategory = deviceCategory,
            networkStatus = networkStatus,
            timeZoneOffsetSeconds = timeZoneOffsetSeconds,
            language = language,
            deviceManufacturer = deviceManufacturer,
            deviceBrandName = deviceBrandName,
            deviceModelName = deviceModelName,
            androidId = androidId,
            screenDensity = screenDensity,
            isEmulator = isEmulator,
            isRooted = isRooted,
            userAgent = userAgent
        )
    }
}
