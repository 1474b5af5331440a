/*
 * Stateless helpers for Play Store URLs, Base64 encoding and format checks, class loading, package
 * and WebView availability, version comparison and a spread statistic over Long values. Each
 * function works on its own, except isWebViewAvailable, which builds on isPackageEnabled.
 */
package p.haeg.adnetwork

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import android.webkit.CookieManager
import kotlin.math.sqrt

object AppUtils {

    fun buildPlayStoreUrl(applicationId: String?): String {
        return "https://play.google.com/store/apps/details?id=$applicationId"
    }

    fun encodeBase64(data: String?): String? {
        return data?.let {
            Base64.encodeToString(
                it.toByteArray(),
                Base64.DEFAULT
            )
        }
    }

    /**
     * Null gives false. A length not divisible by 4 fails before the regex runs, and the regex
     * then allows at most two trailing '=' padding characters.
     */
    fun isBase64(string: String?): Boolean {
        val remainder = string?.length?.mod(4) ?: return false
        return remainder == 0 && string.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)\$".toRegex())
    }

    /**
     * Passing false finds the class without running its static initializers, using the loader that
     * loaded AppUtils. A missing class throws ClassNotFoundException to the caller.
     */
    @Throws(ClassNotFoundException::class)
    fun loadClass(className: String): Class<*> {
        return Class.forName(
            className,
            false,
            AppUtils::class.java.classLoader
        )
    }

    /**
     * Null arguments, a package that is not installed, or any other failure all yield false.
     */
    fun isPackageEnabled(context: Context?, packageName: String?): Boolean {
        if (context == null || packageName == null) {
            return false
        }
        return try {
            // On Android 13 (TIRAMISU) and later, the PackageInfoFlags overload is used; older
            // releases take the int flags overload.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0L)
                )
            } else {
                context.packageManager.getPackageInfo(packageName, 0)
            }
            packageInfo.applicationInfo?.enabled ?: false
        } catch (ignore: Throwable) {
            false
        }
    }

    /**
     * Compares dot-separated versions part by part and returns 1, -1 or 0. For example, "1.10"
     * against "1.9" gives 1 because 10 > 9. When the shared parts are equal, the longer version
     * wins, so "1.2" against "1.2.0" gives -1. A part that is not an integer makes toInt throw.
     */
    fun compareVersions(firstVersion: String, secondVersion: String): Int {
        if (firstVersion == secondVersion) return 0
        val part1 = firstVersion.split(".")
        val part2 = secondVersion.split(".")
        val size = part1.size.coerceAtMost(part2.size)
        for (i in 0 until size) {
            val valOne = part1[i].toInt()
            val valTwo = part2[i].toInt()
            if (valOne > valTwo) return 1
            if (valOne < valTwo) return -1
        }

        if (part1.size > part2.size) return 1
        if (part1.size < part2.size) return -1
        return 0
    }

    /**
     * Returns the square root of the mean squared distance from the average, truncated to Long,
     * which is the population standard deviation. For example, [2, 4] has average 3 and squared
     * deviations 1 and 1, so the mean is 1 and the result is 1. An empty list gives 0.
     */
    fun averageSquaredDeviation(listOfNumbers: List<Long>): Long {
        if (listOfNumbers.isEmpty()) return 0
        val n = listOfNumbers.size
        val avg = listOfNumbers.sum().toDouble() / n
        val squaredSum = listOfNumbers.asSequence().map { (it - avg) * (it - avg) }.average()
        return sqrt(squaredSum).toLong()
    }

    /**
     * Checks each WebView package, then whether CookieManager.getInstance runs without throwing,
     * stopping at the first success.
     */
    fun isWebViewAvailable(context: Context): Boolean {
        return (isPackageEnabled(
            context,
            "com.google.android.webview"
        ) || isPackageEnabled(context, "com.android.webview")
                || runCatching { CookieManager.getInstance() }.isSuccess)
    }
}
