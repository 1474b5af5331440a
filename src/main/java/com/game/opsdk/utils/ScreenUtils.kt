/*
 * Reads screen properties for the SDK: orientation, notch presence, system bar insets, unit
 * conversions and window size, mostly from the context's resources and the default display.
 * getScreenInfo gathers these into one keyed map, using the private helpers for bar heights,
 * diagonal inches and the reduced aspect ratio, and stores that map in cachedScreenInfo. Later
 * getScreenInfo and getSimpleScreenInfo calls return the stored map until clearCache sets it back
 * to null. Reflective and resource lookups sit in try blocks that fall back to feature checks or
 * 0.
 */
package com.game.opsdk.utils

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.math.sqrt

object ScreenUtils {

    /**
     * Holds the first map built by getScreenInfo, and null means the next call rebuilds it. It is
     * shared by all callers, whatever Context they pass.
     */
    private var cachedScreenInfo: Map<String, Any?>? = null

    // 屏幕方向检测
    fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
    }

    // 屏幕方向检测
    fun isPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
    }

    // 刘海屏检测
    fun hasNotch(context: Context): Boolean {
        // A vendor utility class is tried first by reflection, and invoke passes the class as
        // receiver for a parameterless method. A non-Boolean result gives false. The two vendor
        // system feature flags in the catch are checked only when the class or method lookup
        // throws.
        return try {
            val clazz = Class.forName("com.huawei.android.util.HwNotchSizeUtil")
            val method = clazz.getMethod("hasNotchInScreen")
            method.invoke(clazz) as? Boolean ?: false
        } catch (e: Exception) {
            // 检查其他品牌的刘海屏系统特性
            return context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism") ||
                    context.packageManager.hasSystemFeature("com.vivo.feature.screen.notch")
        }
    }

    // 获取安全区域边距
    fun getSafeAreaInsets(activity: Activity): Map<String, Int> {
        // On API 30+ this reads the system bar insets from the current window metrics. Older
        // versions use the status and navigation bar dimension resources for top and bottom, with
        // left and right fixed at 0.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowInsets = activity.windowManager.currentWindowMetrics.windowInsets
            val insets = windowInsets.getInsets(WindowInsets.Type.systemBars())
            mapOf(
                "top" to insets.top,
                "bottom" to insets.bottom,
                "left" to insets.left,
                "right" to insets.right
            )
        } else {
            mapOf(
                "top" to getStatusBarHeight(activity),
                "bottom" to getNavigationBarHeight(activity),
                "left" to 0,
                "right" to 0
            )
        }
    }

    // DP/PX转换
    fun dpToPx(context: Context, dp: Float): Int {
        // Multiplies by density and rounds to the nearest pixel, e.g. 16dp at density 2.75 is
        // 44px.
        return (dp * context.resources.displayMetrics.density).roundToInt()
    }

    // PX转DP
    fun pxToDp(context: Context, px: Float): Float {
        return px / context.resources.displayMetrics.density
    }

    // SP转PX
    fun spToPx(context: Context, sp: Float): Int {
        // scaledDensity includes the user's font scale, so sp results differ from dp ones when
        // that scale is not 1.
        return (sp * context.resources.displayMetrics.scaledDensity).roundToInt()
    }

    // PX转SP
    fun pxToSp(context: Context, px: Float): Float {
        return px / context.resources.displayMetrics.scaledDensity
    }


    fun getScreenInfo(context: Context): Map<String, Any?> {
        // Returns the cached map even if the orientation or the Context changed since it was
        // built.
        cachedScreenInfo?.let { return it }

        // If the service is not a WindowManager, display is null, the metrics keep their default
        // values and the size stays 0x0.
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        val display = windowManager?.defaultDisplay

        // 获取屏幕信息
        val metrics = DisplayMetrics()
        val realMetrics = DisplayMetrics()
        display?.getMetrics(metrics)
        display?.getRealMetrics(realMetrics)

        // 获取真实屏幕尺寸
        val size = Point().also { display?.getRealSize(it) }

        // width_pixels and height_pixels come from getMetrics, while real_*, resolution and
        // aspect_ratio all use the getRealSize point.
        val info = mapOf(
            "width_pixels" to metrics.widthPixels,
            "height_pixels" to metrics.heightPixels,
            "real_width_pixels" to size.x,
            "real_height_pixels" to size.y,
            "density" to metrics.density,
            "density_dpi" to metrics.densityDpi,
            "scaled_density" to metrics.scaledDensity,
            "xdpi" to metrics.xdpi,
            "ydpi" to metrics.ydpi,
            "refresh_rate" to display?.refreshRate,
            "orientation" to when(context.resources.configuration.orientation) {
                android.content.res.Configuration.ORIENTATION_PORTRAIT -> "PORTRAIT"
                android.content.res.Configuration.ORIENTATION_LANDSCAPE -> "LANDSCAPE"
                else -> "UNDEFINED"
            },
            "screen_size" to when(context.resources.configuration.screenLayout and
                    android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) {
                android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL -> "SMALL"
                android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL -> "NORMAL"
                android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE -> "LARGE"
                android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE -> "XLARGE"
                else -> "UNDEFINED"
            },
            "is_landscape" to isLandscape(context),
            "is_portrait" to isPortrait(context),
            "status_bar_height" to getStatusBarHeight(context),
            "navigation_bar_height" to getNavigationBarHeight(context),
            "screen_inches" to getScreenInches(context),
            "resolution" to "${size.x}x${size.y}",
            "aspect_ratio" to getAspectRatio(size.x, size.y),
            "notch_info" to mapOf(
                "has_notch" to hasNotch(context),
                "notch_height" to try {
                    // notch_height and notch_width each repeat the reflective getNotchSize call,
                    // taking element 1 as height and element 0 as width. A missing class, a
                    // non-IntArray result or a short array gives 0.
                    val clazz = Class.forName("com.huawei.android.util.HwNotchSizeUtil")
                    val method = clazz.getMethod("getNotchSize")
                    (method.invoke(clazz) as? IntArray)?.getOrNull(1) ?: 0
                } catch (e: Exception) {
                    0
                },
                "notch_width" to try {
                    val clazz = Class.forName("com.huawei.android.util.HwNotchSizeUtil")
                    val method = clazz.getMethod("getNotchSize")
                    (method.invoke(clazz) as? IntArray)?.getOrNull(0) ?: 0
                } catch (e: Exception) {
                    0
                }
            )
        )

        // The map is stored only after it is fully built, so an exception above leaves the cache
        // null.
        cachedScreenInfo = info
        return info
    }

    // 根据真实分辨率和DPI计算屏幕对角线英寸数，保留两位小数
    private fun getScreenInches(context: Context): Double {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        val display = windowManager?.defaultDisplay
        val realMetrics = DisplayMetrics()
        display?.getRealMetrics(realMetrics)
        // Inches per axis are pixels divided by that axis's dpi. For example, 1080/400 = 2.7 and
        // 2400/400 = 6 give a diagonal of sqrt(7.29 + 36), about 6.58.
        val widthInches = realMetrics.widthPixels / realMetrics.xdpi
        val heightInches = realMetrics.heightPixels / realMetrics.ydpi
        return String.format(
            Locale.US,
            "%.2f",
            sqrt(heightInches * heightInches + widthInches * widthInches)
        ).toDouble()
    }

    private fun getAspectRatio(width: Int, height: Int): String {
        // Divides both sides by their greatest common divisor, e.g. 1080x2400 has gcd 120 and
        // gives 9:20.
        val gcd = gcd(width, height)
        return "${width / gcd}:${height / gcd}"
    }

    private fun gcd(a: Int, b: Int): Int {
        // Euclid's algorithm: gcd(1080, 2400) -> gcd(2400, 1080) -> gcd(1080, 240) -> gcd(240,
        // 120) -> gcd(120, 0) = 120.
        return if (b == 0) a else gcd(b, a % b)
    }

    fun getSimpleScreenInfo(context: Context): Map<String, String?>{
        // Built from the cached full map. Resolution and orientation fall back to empty strings,
        // while density and size_inches become null if their entries are not a Float or a Double.
        val screenInfo = getScreenInfo(context)
        return mapOf(
            "resolution" to (screenInfo["resolution"] as? String ?: ""),
            "density" to (screenInfo["density"] as? Float)?.toString(),
            "orientation" to (screenInfo["orientation"] as? String ?: ""),
            "size_inches" to (screenInfo["screen_inches"] as? Double)?.toString()
        )
    }


    // 获取屏幕宽度
    fun getScreenWidth(context: Context): Int {
        return try {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            // API 30+ uses the current window bounds, and older versions use the default display's
            // getMetrics width. A null WindowManager or any exception yields 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                windowManager?.currentWindowMetrics?.bounds?.width() ?: 0
            } else {
                val displayMetrics = DisplayMetrics()
                @Suppress("DEPRECATION")
                windowManager?.defaultDisplay?.getMetrics(displayMetrics)
                displayMetrics.widthPixels
            }
        } catch (e: Exception) {
            0
        }
    }

    // 获取屏幕高度
    fun getScreenHeight(context: Context): Int {
        return try {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            // Uses the same version split and fallbacks as getScreenWidth, applied to height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                windowManager?.currentWindowMetrics?.bounds?.height() ?: 0
            } else {
                val displayMetrics = DisplayMetrics()
                @Suppress("DEPRECATION")
                windowManager?.defaultDisplay?.getMetrics(displayMetrics)
                displayMetrics.heightPixels
            }
        } catch (e: Exception) {
            0
        }
    }

    // 获取状态栏高度
    private fun getStatusBarHeight(context: Context): Int {
        try {
            // getIdentifier returns 0 when the platform defines no such dimen, so the check yields
            // 0 instead of reading an invalid resource.
            val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resId > 0) {
                context.resources.getDimensionPixelSize(resId)
            } else 0
        } catch (e: Exception) {
            return 0
        }
    }

    // 获取底部导航栏高度
    private fun getNavigationBarHeight(context: Context): Int {
        try {
            // Uses the same lookup as the status bar. It reads only the platform dimension and
            // does not check whether a navigation bar is shown.
            val resId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (resId > 0) {
                context.resources.getDimensionPixelSize(resId)
            } else 0
        } catch (e: Exception) {
            return 0
        }
    }


    // 清除缓存以便需要时重新获取信息
    fun clearCache() {
        // The next getScreenInfo call then rebuilds the map, for example after a rotation.
        cachedScreenInfo = null
    }

}
