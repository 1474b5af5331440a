/*
 * Builds an AppInfo snapshot of the running app from PackageManager data, adding the caller's
 * product id, the global channel and an ad SDK version. The package info and the debuggable flag
 * are stored in AppInfo.cachedPackageInfo and AppInfo.cachedIsDebug, so later calls reuse them
 * instead of querying again.
 */
package analytics

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.game.opsdk.analytic.core.model.AppInfo

/**
 * 应用信息工厂
 */
object AppInfoFactory {
    /**
     * 获取应用信息
     */
    fun createAppInfo(
        context: Context,
        appId: String,
        adSdkVersion: String
    ): AppInfo {
        return try {
            val packageManager = context.packageManager
            // The cache is read first, so PackageManager is only queried while cachedPackageInfo
            // is still null.
            val packageInfo = AppInfo.cachedPackageInfo ?: run {
                val info = packageManager.getPackageInfo(context.packageName, 0)
                AppInfo.cachedPackageInfo = info
                info
            }

            val packageName = context.packageName

            val isDebug = AppInfo.cachedIsDebug ?: run {
                val debug = try {
                    val appInfo = packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )
                    // FLAG_DEBUGGABLE is a single bit in flags, so any nonzero result after
                    // masking means a debuggable build.
                    0 != (appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
                } catch (e: Exception) {
                    // If application info cannot be read, the build counts as release, and that
                    // false is cached like a real result.
                    false
                }
                AppInfo.cachedIsDebug = debug
                debug
            }

            val buildType = if (isDebug) "debug" else "release"
            val versionName = packageInfo.versionName ?: ""

            // 兼容 API 级别获取版本号
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // longVersionCode needs API 28 (P) or later.
                packageInfo.longVersionCode
            } else {
                // Below API 28 the int versionCode is widened to Long so both branches yield the
                // same type.
                packageInfo.versionCode.toLong()
            }

            val installTime = packageInfo.firstInstallTime // 应用安装时间
            val updateTime = packageInfo.lastUpdateTime    // 应用更新时间

            // 默认值处理
            val effectiveChannel = GlobalEventParam.getInstance().channelName ?: ""
            // An empty adSdkVersion falls back to "1.0.0".
            val effectiveAdSdkVersion = if (adSdkVersion.isNotEmpty()) {
                adSdkVersion
            } else {
                "1.0.0"  // 默认广告SDK版本
            }

            AppInfo(
                appBundleId = packageName,
                appVersionName = versionName,
                appVersionCode = versionCode,
                analyticsSdkVersion = "1.2.0",
                installTimestamp = installTime,
                productId = appId,
                updateTime = updateTime,
                channel = effectiveChannel,
                buildType = buildType,
                adsdkVersion = effectiveAdSdkVersion
            )
        } catch (e: PackageManager.NameNotFoundException) {
            // Only NameNotFoundException is caught here, and it yields AppInfo() with its
            // constructor defaults. Any other exception reaches the caller.
            AppInfo()
        }
    }
}
