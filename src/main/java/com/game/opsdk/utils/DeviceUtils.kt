/*
 * Collects device, hardware, network, locale and app-install details for the rest of the SDK,
 * mostly from Build constants, system services, PackageManager and the Java runtime, and returns
 * fallback values instead of letting exceptions escape. Many getters store results in fields of
 * this singleton object, and later calls reuse them. Failure values such as 0, "" or "0.0.1" are
 * usually not kept, so those lookups are retried on the next call. getAllDeviceInfo builds one
 * snapshot map from most of the single getters, and getFormattedDeviceInfo and
 * getDeviceFingerprint read that same map. A few values are also kept in OpSPUtils: the OAID and
 * the first-seen version name.
 */
package com.game.opsdk.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_NR
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat
import com.game.opsdk.utils.log.OpLogUtil
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.sqrt

/**
 * 设备工具类
 * 获取设备信息
 */
object DeviceUtils {
    /**
     * Snapshot built by getAllDeviceInfo and returned as is on every later call, so its values,
     * including network_status, stay frozen until clearCache sets this back to null.
     */
    private var deviceInfoCache: MutableMap<String, Any>? = null
    var uuid: String = ""

    // 总物理内存缓存（MB）
    private var memorySizeCache = 0

    /**
     * 从 /proc/meminfo 读取内存信息（降级方案）
     * 仅在系统 API 不可用时使用
     * @return 总内存大小（MB），如果获取失败返回 null
     */
    private fun readProcMemTotal(): Int? {
        // Any failure while reading or parsing, including a missing file or a line without a
        // number, ends in null, so the caller can fall back to 0.
        return try {
            val memInfoFile = File("/proc/meminfo")
            if (memInfoFile.exists()) {
                val line = memInfoFile.readLines().firstOrNull { it.startsWith("MemTotal:") }
                line?.let {
                    // For a line like "MemTotal:       7864320 kB", the whitespace split gives
                    // ["MemTotal:", "7864320", "kB"], and parts[1] is the kB count.
                    it.trim().split("\\s+".toRegex()).let { parts ->
                        if (parts.size >= 2) {
                            // Only a positive number is accepted. 7864320 kB / 1024 = 7680 MB; the
                            // integer division drops any fraction of a megabyte.
                            parts[1].toLongOrNull()?.takeIf { it > 0 }?.let { kb ->
                                (kb / 1024).toInt() // kB 转 MB (1MB = 1024kB)
                            }
                        } else null
                    }
                }
            } else null
        } catch (e: Exception) {
            OpLogUtil.w("DeviceUtils", "Failed to read memory from /proc/meminfo", e)
            null
        }
    }

    /**
     * 获取总物理内存（MB）
     * 优先使用系统 API，不可用时降级到 /proc/meminfo
     * @param context 应用上下文，如果为 null 则使用降级方案
     * @return 总内存大小（MB），如果获取失败返回0
     */
    fun getMemorySize(context: Context? = null): Int {
        // 如果已有缓存值，直接返回
        if (memorySizeCache > 0) {
            return memorySizeCache
        }

        // Only the /proc fallback result is written to memorySizeCache. A result of 0 is stored
        // but fails the > 0 check above, so a failed lookup is tried again next time.
        val memoryMB = try {
            (context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.let { activityManager ->
                val memoryInfo = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(memoryInfo)
                val totalMB = (memoryInfo.totalMem / (1024L * 1024L)).toInt()

                // 系统 API 的结果直接返回，不写入缓存
                if (totalMB > 0) {
                    // Non-local return out of the let and the try. For example, totalMem
                    // 8053063680 bytes / 1048576 = 7680 MB, returned without touching the cache,
                    // so a later call with a context asks ActivityManager again.
                    return totalMB
                }
            }
            // Reached when context is null, the service is not an ActivityManager, or totalMem
            // gave 0 MB.
            readProcMemTotal() ?: 0
        } catch (e: Exception) {
            OpLogUtil.e("DeviceUtils", "Failed to get memory size", e)
            // 异常时尝试使用降级方案
            readProcMemTotal() ?: 0
        }
        // 缓存计算结果
        memorySizeCache = memoryMB
        return memoryMB
    }

    /**
     * 格式化内存大小（用于显示）
     * @param context 应用上下文
     * @return 如 "8G", "4G", "512M" 等格式
     * @deprecated 请使用 getMemorySize() 获取 MB 数值，统一使用 MB 单位
     */
    @Deprecated(
        "请使用 getMemorySize() 获取 MB 数值，统一使用 MB 单位",
        ReplaceWith("getMemorySize().toString() + \"MB\"")
    )
    fun getMemorySizeFormatted(context: Context? = null): String {
        val memoryMB = getMemorySize(context)

        // Buckets are checked from the top, so the first match wins and values are rounded down.
        // 7680 MB gives "6G", 300 gives "256M", 100 gives "100MB", and 0 (lookup failed) gives
        // "unknown".
        return when {
            memoryMB >= 8000 -> "8G"
            memoryMB >= 6000 -> "6G"
            memoryMB >= 4000 -> "4G"
            memoryMB >= 3000 -> "3G"
            memoryMB >= 2000 -> "2G"
            memoryMB >= 1000 -> "1G"
            memoryMB >= 512 -> "512M"
            memoryMB >= 256 -> "256M"
            memoryMB > 0 -> "${memoryMB}MB"
            else -> "unknown"
        }
    }

    /**
     * 清除设备信息缓存
     * 在需要刷新设备信息时调用
     */
    fun clearCache() {
        // Only the snapshot map is dropped. Memory, version, country, WebView, network and root
        // values cached in other fields are kept.
        deviceInfoCache = null
    }

    /**
     * Zero means "not yet known", so a failed lookup (which stores 0) is retried on the next
     * getActivateTime call.
     */
    private var activateTime: Long = 0

    /**
     * 获取安装版本名（持久化，确保第一次获取到的值不被替换）
     * 优先级：持久化存储 > 当前版本名
     */
    private var installVersionName: String = ""

    /**
     * 获取激活时间（应用首次安装时间）
     */
    fun getActivateTime(application: Application): Long {
        // A non-zero value is the cached firstInstallTime in epoch milliseconds and is returned
        // without querying PackageManager.
        if (activateTime != 0L) return activateTime

        val packageName = try {
            application.packageName
        } catch (e: Exception) {
            OpLogUtil.e("Failed to get package name", e)
            ""
        }

        var packageInfo: PackageInfo? = null
        try {
            // From API 33 the PackageInfoFlags overload is used; older releases take the int-flags
            // overload. Both ask for no extra data.
            packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                application.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                application.packageManager.getPackageInfo(packageName, 0)
            }
        } catch (e: Exception) {
            OpLogUtil.e("Failed to get package info", e)
        }

        // firstInstallTime is kept when PackageInfo was found; otherwise 0 is stored and returned.
        activateTime = packageInfo?.firstInstallTime ?: 0
        return activateTime
    }

    /**
     * 获取所有设备信息（一次性获取，返回 Map）
     * 包括：平台、系统版本、分辨率、尺寸、内存、CPU核心数、设备类别、网络状态、时区、语言等
     */
    fun getAllDeviceInfo(context: Context): Map<String, Any> {
        // Once built, the same map object is returned on every call until clearCache runs, even
        // when called with a different context.
        deviceInfoCache?.let { return it }

        // Each value below comes from a getter that catches its own errors, apart from the few
        // that read Build or TimeZone directly, so a single failing source usually yields a
        // default rather than an empty map.
        val info = mutableMapOf<String, Any>()

        // 基础信息
        info["platform"] = getPlatform()
        info["os_version"] = getOsVersion()
        info["standard_os_version"] = getStandardOsVersion()

        // 屏幕信息
        info["resolution"] = getResolution(context)
        info["inch"] = getScreenInches(context)

        // 硬件信息
        info["memory"] = getMemorySize(context)
        // Values keep their native types (Int, Double, Boolean, String); getFormattedDeviceInfo
        // depends on these exact types for its casts.
        info["cpu_cores"] = getCpuCoreCount()
        info["device_category"] = getDeviceCategory(context)

        // 网络信息
        info["network_status"] = getNetworkStatus(context)

        // 系统信息
        info["time_zone_offset_seconds"] = getTimeZoneOffsetSeconds()
        info["language"] = getLanguage()

        // 设备识别
        info["device_manufacturer"] = getDeviceManufacturer()
        info["device_brand_name"] =getDeviceBrandName()
        info["device_model_name"] = getDeviceModelName()
        // Calling getNetworkStatus here also updates the networkStatus field that
        // getCellularNetworkType returns.
        info["android_id"] = getAndroidId(context)

        // User Agent（使用 try-catch 确保不抛出异常）
        val userAgent = try {
            // buildUserAgent already has its own fallback, so this outer catch is a second layer
            // that returns the same simplified string.
            buildUserAgent(context)
        } catch (e: Exception) {
            OpLogUtil.e("DeviceUtils", "Failed to build User Agent, using fallback", e)
            // Fallback: 使用简单的 User Agent
            "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36"
        }
        info["user_agent"] = userAgent

        // 安全检测
        info["is_rooted"] = isRooted(context, true)
        // is_rooted is only true when Build.TAGS holds "test-keys", and is_emulator is true when
        // any single emulator heuristic matches.
        info["is_emulator"] = isEmulator(context)

        // The map is stored before it is returned, so later callers get the same object.
        deviceInfoCache = info
        return info
    }

    /**
     * 获取格式化后的设备信息（缺失或类型不符的值使用默认值）
     * @param context 应用上下文
     */
    fun getFormattedDeviceInfo(context: Context): Map<String, Any> {
        val info = getAllDeviceInfo(context)
        // Every key always appears in the result. A missing or wrongly typed value becomes "", 0
        // or 0.0, and the two Boolean flags become the strings "true" or "false" ("" when absent).
        return mapOf(
            "platform" to (info["platform"] as? String ?: ""),
            "os_version" to (info["os_version"] as? String ?: ""),
            "standard_os_version" to (info["standard_os_version"] as? String ?: ""),
            "resolution" to (info["resolution"] as? String ?: ""),
            "inch" to (info["inch"] as? Double ?: 0.0),
            "memory" to (info["memory"] as? Int ?: 0),
            "cpu_cores" to (info["cpu_cores"] as? Int ?: 0),
            "device_category" to (info["device_category"] as? String ?: ""),
            "network_status" to (info["network_status"] as? String ?: ""),
            "time_zone_offset_seconds" to (info["time_zone_offset_seconds"] as? Int ?: 0),
            "language" to (info["language"] as? String ?: ""),
            "device_manufacturer" to (info["device_manufacturer"] as? String ?: ""),
            "device_brand_name" to (info["device_brand_name"] as? String ?: ""),
            "device_model_name" to (info["device_model_name"] as? String ?: ""),
            "android_id" to (info["android_id"] as? String ?: ""),
            "is_emulator" to ((info["is_emulator"] as? Boolean)?.toString() ?: ""),
            "is_rooted" to ((info["is_rooted"] as? Boolean)?.toString() ?: ""),
            "user_agent" to (info["user_agent"] as? String ?: "")
        )
    }

    /**
     * 获取 ANDROID_ID
     */
    fun getAndroidId(context: Context): String {
        return try {
            // A null from Settings and any exception both become "".
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 获取平台（android 或 iOS）
     */
    fun getPlatform(): String {
        return "android"
    }

    /**
     * 获取系统版本（原始格式）
     * @return 系统版本字符串，如 "14"
     */
    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * 获取标准化系统版本
     * @return 标准化版本，如 "14.0"
     */
    fun getStandardOsVersion(): String {
        return try {
            val version = Build.VERSION.RELEASE
            // A release string without a dot, such as "14", becomes "14.0"; one that already has a
            // dot, such as "8.1.0", is returned unchanged.
            if (version.contains(".")) {
                version
            } else {
                "$version.0"
            }
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * 获取分辨率
     * @param context 应用上下文
     * @return 分辨率字符串，如 "1080x2340"
     */
    fun getResolution(context: Context): String {
        return try {
            val windowManager =
                context.getSystemService(Context.WINDOW_SERVICE)?.let { it as? WindowManager }
            // If no WindowManager is available, the DisplayMetrics keep their zero defaults and
            // the result is "0x0".
            val display = windowManager?.defaultDisplay
            val metrics = DisplayMetrics()
            // getRealMetrics reports the full physical display size, including areas taken by
            // system bars.
            display?.getRealMetrics(metrics)
            "${metrics.widthPixels}x${metrics.heightPixels}"
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * 获取屏幕尺寸（英寸）
     * @param context 应用上下文
     * @return 屏幕尺寸（英寸），如 6.7
     */
    fun getScreenInches(context: Context): Double {
        return try {
            val windowManager =
                context.getSystemService(Context.WINDOW_SERVICE)?.let { it as? WindowManager }
            val display = windowManager?.defaultDisplay
            val metrics = DisplayMetrics()
            display?.getRealMetrics(metrics)
            // Width and height in pixels are divided by the physical dpi on each axis. For
            // 1080x2340 at 420 dpi, that gives about 2.571 in by 5.571 in.
            val widthInches = metrics.widthPixels / metrics.xdpi
            val heightInches = metrics.heightPixels / metrics.ydpi
            // Pythagoras on the two sides: sqrt(2.571² + 5.571²) ≈ sqrt(37.65) ≈ 6.14, which the
            // US-locale "%.1f" format rounds to 6.1.
            val diagonalInches = sqrt(widthInches * widthInches + heightInches * heightInches)
            // 固定使用点作为小数分隔符，保证可以解析
            String.format(Locale.US, "%.1f", diagonalInches).toDouble()
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * 获取 CPU 核心数
     * @return CPU 核心数，如 4
     */
    fun getCpuCoreCount(): Int {
        return try {
            Runtime.getRuntime().availableProcessors()
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 获取设备类别（phone、tablet、foldable）
     * @param context 应用上下文
     * @return 设备类别字符串
     */
    fun getDeviceCategory(context: Context): String {
        return try {
            // 检测是否为折叠屏设备
            if (isFoldableDevice(context)) {
                return "foldable"
            }

            // Masks screenLayout down to its size bucket (small, normal, large, xlarge or
            // undefined).
            val screenLayout =
                context.resources.configuration.screenLayout and android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK
            // Large and xlarge count as tablet. Any other bucket, such as undefined, falls back to
            // a physical diagonal of at least 7.0 inches.
            val isTablet = when (screenLayout) {
                android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL -> false
                android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL -> false
                android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE -> true
                android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE -> true
                else -> getScreenInches(context) >= 7.0
            }
            if (isTablet) "tablet" else "phone"
        } catch (e: Exception) {
            "phone"
        }
    }

    /**
     * 检测是否为折叠屏设备
     * @param context 应用上下文
     * @return true 表示折叠屏设备
     */
    private fun isFoldableDevice(context: Context): Boolean {
        // Each check returns true as soon as it matches, so the feature flags are tried before the
        // model-name matching. Any exception reports "not foldable".
        return try {
            // 方法1：检查系统特性（最准确）
            if (context.packageManager.hasSystemFeature("com.samsung.android.hardware.display.foldable")) {
                return true
            }
            // hasSystemFeature only checks whether the device declares the named feature string;
            // no extra permission is involved.
            if (context.packageManager.hasSystemFeature("com.google.android.hardware.foldable")) {
                return true
            }
            if (context.packageManager.hasSystemFeature("com.microsoft.hardware.foldable")) {
                return true
            }

            // 方法2：检查设备型号（需要维护型号列表）
            val model = Build.MODEL.lowercase()
            // Both strings are lowercased, so the substring tests below ignore case.
            val manufacturer = Build.MANUFACTURER.lowercase()

            // 三星折叠屏设备，以及任意型号名含 flip 的设备
            if (manufacturer.contains("samsung") && model.contains("fold") || model.contains("flip")) {
                return true
            }

            // 华为折叠屏设备
            if (manufacturer.contains("huawei") && model.contains("fold")) {
                return true
            }

            // 小米折叠屏设备
            if (manufacturer.contains("xiaomi") && model.contains("fold")) {
                return true
            }

            // OPPO 折叠屏设备
            if (manufacturer.contains("oppo") && model.contains("fold")) {
                return true
            }


            // Motorola 折叠屏设备
            if (manufacturer.contains("motorola") && model.contains("razr")) {
                return true
            }

            // No feature flag or model pattern matched.
            false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * WebView 版本缓存
     */
    var webViewVersion: String? = null

    /**
     * 获取WebView版本
     */
    fun getWebViewVersion(context: Context): String? {
        try {
            // A successful non-null versionName is cached and reused. A null versionName leaves
            // the cache empty, so the package is queried again next time.
            if (webViewVersion != null) {
                return webViewVersion
            }
            // Reads the installed package's versionName, which serves as the Chrome version in
            // buildUserAgent.
            val packageInfo = context.packageManager.getPackageInfo("com.google.android.webview", 0)
            webViewVersion = packageInfo.versionName
            return webViewVersion
        } catch (e: Exception) {
            // The fallback is returned but not cached, so a failed lookup is retried on the next
            // call.
            return "0.0.0.0"
        }
    }

    /**
     * 获取网络状态
     * @param context 应用上下文
     * @return 网络状态：wifi、2G、3G、4G、5G、cellular、ethernet、vpn、disconnected、unknown
     */
    // 缓存网络状态
    var networkStatus = "unknown"

    /**
     * Returns the transport of the active network. As a side effect, it stores every result except
     * "disconnected" in networkStatus.
     */
    fun getNetworkStatus(context: Context): String {
        val status = try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val network = connectivityManager?.activeNetwork
            val capabilities = connectivityManager?.getNetworkCapabilities(network)

            // No active network or no capabilities. The early return leaves the try expression, so
            // networkStatus keeps its last connected value.
            if (capabilities == null) {
                // 断开连接时不更新缓存
                return "disconnected"
            }
            when {
                // Transports are tested in this order and the first match wins. A network that
                // reports both wifi and VPN transports is therefore labelled "wifi".
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> getDataNetworkGeneration(
                    context
                )

                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "vpn"
                else -> "unknown"
            }
        } catch (e: Exception) {
            "unknown"
        }
        // 更新缓存
        networkStatus = status
        // An exception is stored too, so after a failure networkStatus becomes "unknown".
        return status
    }

    /**
     * 获取蜂窝网络类型（使用缓存的网络状态）
     * @return 缓存的网络状态，如 2G、3G、4G、5G
     */
    fun getCellularNetworkType(): String {
        // Returns whatever getNetworkStatus stored last. This may be "wifi", "ethernet", "vpn" or
        // "unknown" as well as a generation label, and it is "unknown" until getNetworkStatus has
        // run once.
        return networkStatus
    }

    /**
     * 通用的数据网络类型判断（支持 2G/3G/4G/5G）
     */
    private fun getDataNetworkGeneration(context: Context): String {
        return try {
            val manager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            // Reading dataNetworkType needs READ_PHONE_STATE. Without that permission the generic
            // "cellular" label is returned instead of a generation.
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return "cellular"
            }

            // A null TelephonyManager makes the subject null, which falls through to "cellular",
            // as does any radio type not listed here.
            when (manager?.dataNetworkType) {
                NETWORK_TYPE_GPRS, NETWORK_TYPE_EDGE,
                NETWORK_TYPE_CDMA, NETWORK_TYPE_1xRTT,
                NETWORK_TYPE_IDEN -> "2G"

                NETWORK_TYPE_UMTS, NETWORK_TYPE_HSDPA,
                NETWORK_TYPE_HSPAP, NETWORK_TYPE_HSPA,
                NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A,
                NETWORK_TYPE_EVDO_B, NETWORK_TYPE_EHRPD, NETWORK_TYPE_HSUPA -> "3G"

                NETWORK_TYPE_LTE -> "4G"
                NETWORK_TYPE_NR -> "5G"  // 5G New Radio
                else -> "cellular"
            }
        } catch (e: Exception) {
            "cellular"
        }
    }

    /**
     * 获取时区偏移（秒）
     * @return 时区偏移（秒），如 28800（UTC+8）
     */
    fun getTimeZoneOffsetSeconds(): Int {
        // rawOffset is the standard offset in milliseconds and leaves out daylight saving. UTC+8
        // gives 28800000 / 1000 = 28800.
        return TimeZone.getDefault().rawOffset / 1000
    }

    /**
     * 获取语言
     * @return 语言代码，如 "zh"、"en"、"ja"、"ko"
     */
    fun getLanguage(): String {
        return try {
            Locale.getDefault().language
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * 获取系统首选 Locale
     */
    fun getLocale(): Locale? {
        return try {
            // Reads the system-wide configuration rather than the app's resources, so a per-app
            // locale override is not reflected. Index 0 is the user's first preferred locale.
            val locales: LocaleListCompat = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
            locales.get(0)
        } catch (e: Exception) {
            Locale.getDefault()
        }
    }

    /**
     * 获取设备制造商
     * @return 设备制造商，如 "Samsung"
     */
    fun getDeviceManufacturer(): String {
        return Build.MANUFACTURER
    }

    /**
     * 获取设备品牌
     * @return 设备品牌，如 "samsung"
     */
    fun getDeviceBrandName(): String {
        return Build.BRAND
    }

    /**
     * 获取设备型号
     * @return 设备型号，如 "SM-S928B"
     */
    fun getDeviceModelName(): String {
        return Build.MODEL
    }

    /**
     * 获取国家代码
     * 优先从 SIM 卡获取国家代码，如果没有 SIM 卡则从 Locale 获取
     *
     * @return ISO 3166-1 alpha-2 国家代码（如 "US", "CN", "JP", "DE"）
     */
    private var deviceCountry: String = ""

    fun getDeviceCountry(): String {
        // Only a non-empty country is cached; the "unknown" result is never stored, so it is
        // looked up again.
        if (deviceCountry.isNotEmpty()) {
            return deviceCountry
        }

        try {
            // The SIM is only consulted when ContextHolder.application is non-null; otherwise the
            // lookup goes straight to the locale.
            ContextHolder.application?.let { app ->
                val simCountry = getSimCountry(app);
                // The SIM result wins only when it is non-empty and not "unknown". It is cached
                // and returned already uppercased, e.g. "us" becomes "US".
                if (simCountry.isNotEmpty() && simCountry != "unknown") {
                    OpLogUtil.d("DeviceUtils", "从 SIM 卡获取国家代码: $simCountry")
                    deviceCountry = simCountry
                    return simCountry
                }
            }
            // 如果没有 SIM 卡或 SIM 卡不可用，从 Locale 获取
            val locale = getLocale()
            // Falls back to the country of the system's first preferred locale, which may be empty
            // for a language-only locale such as plain "en".
            val country = locale?.country
            if (!country.isNullOrEmpty()) {
                OpLogUtil.d("DeviceUtils", "从 Locale 获取国家代码: $country")
                deviceCountry = country
                return country
            }

            // Neither the SIM nor the locale gave a country.
            return "unknown"
        } catch (e: Exception) {
            OpLogUtil.e("DeviceUtils", "获取国家代码失败", e)
            return "unknown"
        }
    }
    /**
     * Returns the SIM's ISO country code in upper case, or "" when there is no TelephonyManager,
     * no code, or an error.
     */
    private fun getSimCountry(context: Application): String {
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                ?: return ""

            // 检查 SIM 卡状态
            val simState = telephonyManager.simState
            val hasSim = simState != TelephonyManager.SIM_STATE_ABSENT &&
                        simState != TelephonyManager.SIM_STATE_UNKNOWN

            // 获取国家代码
            val countryCode = telephonyManager.simCountryIso
            OpLogUtil.d("DeviceUtils", "SIM 卡状态: $simState, 是否有 SIM 卡: $hasSim, simCountryIso: $countryCode")

            // 国家代码为空时返回空字符串
            if (countryCode.isNullOrEmpty()) {
                return ""
            }

            // The platform reports this code in lower case; uppercasing matches the two-letter
            // form used by Locale.country.
            return countryCode.uppercase()
        } catch (e: Exception) {
            OpLogUtil.e("DeviceUtils", "获取 SIM 卡国家代码失败", e)
            return ""
        }
    }

    /**
     * 获取设备类型
     * 格式：制造商 + 型号
     * @return 设备类型，如 "HUAWEI KRA-AN00"
     */
    fun getDeviceType(): String {
        return try {
            val brand = getDeviceManufacturer().trim()
            val model = getDeviceModelName().trim()
            // Both parts are trimmed first. Manufacturer "M" and model "X1" give "M X1"; if only
            // one part is non-empty, that part is returned alone; if both are blank, the result is
            // "unknown".
            when {
                brand.isNotEmpty() && model.isNotEmpty() -> "$brand $model"
                model.isNotEmpty() -> model
                brand.isNotEmpty() -> brand
                else -> "unknown"
            }
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * 获取设备指纹（用于设备识别）
     * @param context 应用上下文
     * @return 基于设备信息生成的哈希指纹
     */
    fun getDeviceFingerprint(context: Context): String {
        val info = getAllDeviceInfo(context)
        val components = mutableListOf<String>()

        // Values come from the cached snapshot, so the fingerprint stays stable until clearCache.
        // A value that is somehow missing would appear as the text "null".
        components.add("${info["android_id"]}")
        components.add("${info["device_manufacturer"]}")
        components.add("${info["device_brand_name"]}")
        components.add("${info["device_model_name"]}")
        components.add("${info["cpu_cores"]}")

        // The parts are joined with no separator, so different field splits that concatenate to
        // the same text give the same hash.
        val deviceString = components.joinToString("")

        return try {
            // SHA-256 always gives 32 bytes, rendered below as 64 lowercase hex characters.
            val digest = MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(deviceString.toByteArray())
            // For a Byte argument, "%02x" prints its unsigned two-digit form, e.g. -1 becomes
            // "ff".
            hashBytes.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            // Without a digest, a random UUID is returned. It differs on every call, so it is not
            // a stable identifier.
            UUID.randomUUID().toString()
        }
    }

    /**
     * 获取安装天数
     * @param application 应用
     * @return 从首次安装到现在的天数
     */
    fun getInstallDays(application: Application): Int {
        // Only a positive count is cached. On the first day after install the result is 0 and is
        // recomputed each call, while a positive value stays fixed for the life of this object.
        if (installDays > 0) return installDays

        val packageName = try {
            application.packageName
        } catch (e: Exception) {
            OpLogUtil.e("Failed to get package name", e)
            ""
        }

        var packageInfo: PackageInfo? = null
        try {
            packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                application.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                application.packageManager.getPackageInfo(packageName, 0)
            }
        } catch (e: Exception) {
            OpLogUtil.e("Failed to get package info", e)
        }

        // 计算从首次安装到现在的天数
        installDays = if (packageInfo != null) {
            val installTime = packageInfo.firstInstallTime
            // Elapsed milliseconds divided by 86400000 with integer division, so 36 hours after
            // install gives 1 day.
            val daysSinceInstall = ((System.currentTimeMillis() - installTime) / (24 * 60 * 60 * 1000)).toInt()
            daysSinceInstall
        } else {
            0
        }
        // The result is 0 when PackageInfo could not be read.
        return installDays
    }

    /**
     * 获取安装时长（小时）
     * 从首次安装到现在的小时数
     * @param application 应用
     * @return 首次安装至今的小时数
     */
    fun getInstallHours(application: Application): Long {
        // Unlike the other package-based getters this one keeps no cache, so each call queries
        // PackageManager and the clock again.
        val packageName = try {
            application.packageName
        } catch (e: Exception) {
            OpLogUtil.e("Failed to get package name", e)
            ""
        }

        var packageInfo: PackageInfo? = null
        try {
            packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                application.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                application.packageManager.getPackageInfo(packageName, 0)
            }
        } catch (e: Exception) {
            OpLogUtil.e("Failed to get package info", e)
        }

        return if (packageInfo != null) {
            val firstInstallTime = packageInfo.firstInstallTime
            // Integer division by 3600000 ms, so 90 minutes after install gives 1 hour.
            val hoursSinceInstall =
                (System.currentTimeMillis() - firstInstallTime) / (60 * 60 * 1000)
            hoursSinceInstall
        } else {
            0
        }
    }

    private var installDays = 0

    /**
     * 获取版本号（Version Code）
     */
    private var versionCode: Int = 0
    fun getVersionCode(application: Context): Int {
        // Zero means "not yet known", so a failed lookup is retried on the next call.
        if (versionCode != 0) return versionCode
        val packageName = try {
            application.packageName
        } catch (e: Exception) {
            OpLogUtil.e("Failed to get package name", e)
            ""
        }

        var packageInfo: PackageInfo? = null
        try {
            packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                application.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                application.packageManager.getPackageInfo(packageName, 0)
            }
        } catch (e: Exception) {
            OpLogUtil.e("Failed to get package info", e)
        }
        versionCode = when {
            // From API 28 the long code is read and toInt keeps only its low 32 bits; older
            // releases read the deprecated int field.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                (packageInfo?.longVersionCode)?.toInt() ?: 0
            }

            else -> {
                @Suppress("DEPRECATION")
                packageInfo?.versionCode ?: 0
            }
        }
        return versionCode
    }

    /**
     * 获取版本名（Version Name）
     * 使用缓存，避免每次重新获取
     */
    private var versionName: String = ""
    /**
     * "0.0.1" is the fallback value written below when PackageInfo is unavailable. A cached
     * "0.0.1" is treated as not yet known, so the lookup is repeated.
     */
    fun getVersionName(application: Context): String {
        // 如果已有缓存值且不是默认值，直接返回
        if (versionName.isNotEmpty() && !versionName.equals("0.0.1", ignoreCase = true)) return versionName

        // If the package name cannot be read, "" is passed on, and the getPackageInfo call below
        // is expected to fail into its catch.
        val packageName = try {
            application.packageName
        } catch (e: Exception) {
            OpLogUtil.e("Failed to get package name", e)
            ""
        }

        var packageInfo: PackageInfo? = null
        try {
            packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                application.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                application.packageManager.getPackageInfo(packageName, 0)
            }
        } catch (e: Exception) {
            OpLogUtil.e("Failed to get package info", e)
        }

        // A null PackageInfo or a null versionName stores "0.0.1".
        versionName = packageInfo?.versionName ?: "0.0.1"
        return versionName
    }

    /**
     * 获取安装渠道
     * @param application 应用
     * @return 安装来源包名，如 "com.android.vending"（Google Play）
     */
    fun getInstallSource(application: Application): String {
        return try {
            val packageName = application.packageName
            // Install-source details are only read on API 30 and later; older releases and any
            // failure give "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val installSourceInfo =
                    application.packageManager.getInstallSourceInfo(packageName)
                // installingPackageName is null when no installer was recorded, for example after
                // a sideload through adb; it becomes "".
                installSourceInfo.installingPackageName ?: ""
            } else {
                ""
            }
        } catch (e: Exception) {
            OpLogUtil.e("Failed to get install source", e)
            ""
        }

    }


    /**
     * 获取安装版本细节
     * 使用持久化存储，确保第一次获取到的值不被替换
     * @param application 应用上下文
     * @return 安装版本细节，如 "1.0.0"
     */
    fun getInstallVersionCode(application: Context): String {
        // 先从内存缓存获取（如果不为空且不是默认值）
        if (installVersionName.isNotEmpty() && !installVersionName.equals("0.0.1", ignoreCase = true)) {
            // Despite its name, this returns a version name. The lookup order is the memory field,
            // then storage under "OP_install_version_Name", then the current version name.
            return installVersionName
        }

        // 从持久化存储获取（确保第一次获取到的值不被替换）
        val persistedInstallVersionName = OpSPUtils.getInstance().getString("OP_install_version_Name", "")
        // Any non-empty stored value wins, so the version seen on the first call keeps being
        // reported after app updates. This includes a stored "0.0.1" fallback.
        if (!persistedInstallVersionName.isNullOrEmpty()) {
            installVersionName = persistedInstallVersionName
            return persistedInstallVersionName
        }

        // 如果持久化存储中没有，首次获取并持久化
        installVersionName = getVersionName(application)
        // Runs only when storage is still empty, so whatever getVersionName returns here,
        // including "0.0.1", becomes the permanent value.
        OpSPUtils.getInstance().putString("OP_install_version_Name", installVersionName)
        return installVersionName
    }

    /**
     * 获取应用当前内存使用量（MB）
     */
    fun getCurrentMemoryUsage(): Int {
        return try {
            val runtime = Runtime.getRuntime()
            // Heap currently used by this runtime: the space reserved for the heap minus the free
            // part of it, in MB. It does not cover native or system memory.
            val usedMemoryMB = ((runtime.totalMemory() - runtime.freeMemory()) / (1024L * 1024L)).toInt()
            OpLogUtil.d("DeviceUtils", "应用当前使用内存: ${usedMemoryMB}MB")
            usedMemoryMB
        } catch (e: Exception) {
            OpLogUtil.e("DeviceUtils", "Failed to get current memory usage", e)
            0
        }
    }

    /**
     * 获取应用可用内存（MB）
     */
    fun getAvailableMemory(): Int {
        return try {
            // maxMemory is the ceiling the heap may grow to, not the amount still free. For
            // example, a 512 MB limit returns 512 however much is in use.
            val maxMemoryMB = (Runtime.getRuntime().maxMemory() / (1024L * 1024L)).toInt()
            OpLogUtil.d("DeviceUtils", "应用可用运行内存: ${maxMemoryMB}MB")
            maxMemoryMB
        } catch (e: Exception) {
            OpLogUtil.e("DeviceUtils", "Failed to get available memory", e)
            0
        }
    }

    /**
     * 获取系统当前可用物理内存（MB）
     * 注意：此内存属于整个系统，需要转换为 Int
     */
    fun getSystemAvailableMemory(context: Context?): Int {
        try {
            if (context != null) {
                val activityManager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                // availMem comes from the system-wide memory snapshot, in bytes, and is converted
                // to whole MB.
                activityManager?.let {
                    val memInfo = ActivityManager.MemoryInfo()
                    it.getMemoryInfo(memInfo)
                    val availableMB = (memInfo.availMem / (1024L * 1024L)).toInt()
                    OpLogUtil.d("DeviceUtils", "系统当前可用内存: ${availableMB}MB")
                    return availableMB
                }
            }
            // Reached when context is null and also when no ActivityManager is returned; the
            // result is then 0.
            OpLogUtil.w("DeviceUtils", "无法获取系统可用内存，context 为空")
        } catch (e: Exception) {
            OpLogUtil.e("DeviceUtils", "Failed to get system available memory", e)
        }
        return 0
    }

    /**
     * 获取设备内部存储总空间（MB）
     */
    fun getTotalStorageSize(context: Context?): Long {
        return try {
            if (context != null) {
                // StatFs measures the filesystem that holds the app's private files directory,
                // i.e. the internal data partition.
                val statFs = StatFs(context.filesDir.absolutePath)
                val totalBytes = statFs.totalBytes
                val totalMB = totalBytes / (1024L * 1024L)
                // The GB figure in the log uses integer division, so 122880 MB shows as 120GB.
                OpLogUtil.d("DeviceUtils", "设备内部存储总空间: ${totalMB}MB (${totalMB / 1024}GB)")
                totalMB
            } else {
                OpLogUtil.w("DeviceUtils", "无法获取存储空间，context 为空")
                0L
            }
        } catch (e: Exception) {
            OpLogUtil.e("DeviceUtils", "Failed to get total storage size", e)
            0L
        }
    }

    /**
     * 获取设备内部存储可用空间（MB）
     */
    fun getAvailableStorageSize(context: Context?): Long {
        return try {
            if (context != null) {
                val statFs = StatFs(context.filesDir.absolutePath)
                val availableBytes = statFs.availableBytes
                val availableMB = availableBytes / (1024L * 1024L)
                OpLogUtil.d("DeviceUtils", "设备内部存储可用空间: ${availableMB}MB (${availableMB / 1024}GB)")
                availableMB
            } else {
                OpLogUtil.w("DeviceUtils", "无法获取存储空间，context 为空")
                0L
            }
        } catch (e: Exception) {
            OpLogUtil.e("DeviceUtils", "Failed to get available storage size", e)
            0L
        }
    }

    /**
     * 获取设备内部存储已使用空间（MB）
     */
    fun getUsedStorageSize(context: Context?): Long {
        return try {
            // Takes two separate StatFs readings, so the difference can shift slightly if storage
            // changes between them. A null context makes both readings 0, so the result is 0.
            val totalMB = getTotalStorageSize(context)
            val availableMB = getAvailableStorageSize(context)
            val usedMB = totalMB - availableMB
            OpLogUtil.d("DeviceUtils", "设备内部存储已使用空间: ${usedMB}MB (${usedMB / 1024}GB)")
            usedMB
        } catch (e: Exception) {
            OpLogUtil.e("DeviceUtils", "Failed to get used storage size", e)
            0L
        }
    }

    private var oaidGloabal: String?= ""

    fun getOaidGloabal() : String? {
        // A null or empty memory value triggers a reload from storage key "op_oaid", so the first
        // read after process start comes from persisted data.
        if (oaidGloabal.isNullOrEmpty()) {
            oaidGloabal = OpSPUtils.getInstance().getString("op_oaid", "")
        }
        return oaidGloabal
    }

    /**
     * A non-null value is persisted and cached. A null value only clears the memory copy, so the
     * next getOaidGloabal reloads the previously stored value.
     */
    fun setOaidGloabal(str: String?) {
        if (str != null) {
            // 持久化保存
            OpSPUtils.getInstance().putString("op_oaid", str)
        }
        // 内存缓存
        oaidGloabal = str
    }


    // Root 检测结果缓存（仅缓存检测为已 Root 的结果）
    @Volatile
    private var rooted: Boolean? = null

    /**
     * 检测设备是否已被 Root
     * @param context 应用上下文
     * @param quickCheck 是否快速检测，默认 true
     * @return true 表示设备已 Root
     */
    fun isRooted(context: Context, quickCheck: Boolean = true): Boolean {
        // 使用缓存
        rooted?.let { return it }

        // 检查 test-keys
        val tags = Build.TAGS
        // A "test-keys" tag marks a build signed with test keys. That positive result is cached in
        // the volatile field, so later calls return true right away.
        val hasRootTag = tags != null && tags.contains("test-keys")
        if (hasRootTag) {
            rooted = true
            return true
        }

        // 未检测到 Root 标记，记录检测参数
        OpLogUtil.d("DeviceUtils", "isRooted: quickCheck=$quickCheck, hasRootTag=$hasRootTag")
        // A negative result is not cached, so every later call checks the tags again. quickCheck
        // only affects what is logged.
        return false
    }

    /**
     * 检测是否为模拟器
     * @param context 应用上下文
     * @return true 表示是模拟器
     */
    fun isEmulator(context: Context): Boolean {
        // Four groups of heuristics are ORed together, so one match in any group is enough; an
        // exception anywhere gives false. The result is not cached.
        return try {
            // 检查常见模拟器特征
            val hasBasicEmulatorFeatures = Build.FINGERPRINT.startsWith("generic") ||
                    Build.FINGERPRINT.startsWith("unknown") ||
                    Build.MODEL.contains("google_sdk") ||
                    Build.MODEL.contains("Emulator") ||
                    Build.MODEL.contains("Android SDK built for x86") ||
                    Build.MANUFACTURER.contains("Genymotion") ||
                    (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                    "google_sdk" == Build.PRODUCT ||
                    Build.PRODUCT.contains("sdk") ||
                    Build.PRODUCT.contains("emulator") ||
                    Build.PRODUCT.contains("simulator")

            // 检查硬件特征
            val hasHardwareEmulatorFeatures = Build.HARDWARE.contains("goldfish") ||
                    Build.HARDWARE.contains("ranchu") ||
                    Build.HARDWARE.contains("vbox86") ||
                    Build.HARDWARE.contains("generic")

            // 检查 CPU 架构
            val hasCpuFeatures = Build.CPU_ABI.contains("x86") ||
                    Build.CPU_ABI2.contains("x86")

            // 检查传感器特征（模拟器通常没有前摄）
            val hasSensorFeatures = try {
                // A device missing either a front camera or a camera feature counts as an emulator
                // under this rule.
                !context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ||
                        !context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
            } catch (e: Exception) {
                false
            }

            // For example, a physical x86 device or a phone with no front camera makes this true
            // even when all Build strings look like real hardware.
            val isEmulator = hasBasicEmulatorFeatures || hasHardwareEmulatorFeatures ||
                    hasCpuFeatures || hasSensorFeatures

            isEmulator
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 构建 WebView 风格的 User Agent
     * 由系统版本、设备型号和 WebView 版本拼接而成
     * @param context 应用上下文
     * @return User Agent 字符串
     */
    private fun buildUserAgent(context: Context): String {
        return try {
            // The WebKit and Safari version numbers are a fixed string; only the Android release,
            // the model, the build ID and the WebView version vary.
            val webKitVersion = "537.36"
            val androidVersion = Build.VERSION.RELEASE
            val webViewVer = getWebViewVersion(context)

            "Mozilla/5.0 (Linux; Android $androidVersion; ${Build.MODEL} Build/${Build.ID};wv) AppleWebKit/$webKitVersion (KHTML, like Gecko) Version/4.0 Chrome/$webViewVer Mobile Safari/$webKitVersion"
        } catch (e: Exception) {
            OpLogUtil.e("DeviceUtils", "Failed to build User Agent", e)
            // 简化的 fallback User Agent
            "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36"
        }
    }

    /**
     * Starts the store app with a market URI. If no activity can handle it, the code retries with
     * an https store URL that any browser can open.
     */
    @SuppressLint("QueryPermissionsNeeded")
    fun openAppInGooglePlay(context: Context?) {
        try {
            // With a null context, the package name text becomes "null" and startActivity is
            // skipped by the safe call.
            val uri = Uri.parse("market://details?id=" + context?.packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // 设置包名
            intent.setPackage("com.android.vending")
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context such as
            // the Application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
            OpLogUtil.d("打开GooglePalyer")
        } catch (anfe: ActivityNotFoundException) {
            // 跳转失败，改用网页链接
            val uri =
                Uri.parse("https://play.google.com/store/apps/details?id=" + context?.packageName)
            // This intent has no package set, so the system may pick any app that can view the
            // https link. Only ActivityNotFoundException is caught here.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                context?.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // 忽略
            }
        }
    }

}
