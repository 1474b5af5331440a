/*
 * Builds a device ID by hashing the package name, a checked Android ID and the first install time,
 * joined with underscores. Each step has a fallback, so buildUuid always returns a string.
 * installTime caches its first result in an atomic reference, so later builds reuse the same time.
 */
package app.analytics

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

/**
 * UUID 生成器：基于设备特征生成唯一标识
 */
class UuidGenerator(@JvmField val context: Context) {

    companion object {
        @JvmStatic
        fun hash(input: String): String = try {
            MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
                .joinToString("") { "%02x".format(it) }.take(32)
        } catch (e: Exception) {
            try {
                MessageDigest.getInstance("MD5").digest(input.toByteArray())
                    .joinToString("") { "%02x".format(it) }
            } catch (e2: Exception) {
                UUID.randomUUID().toString().replace("-", "")
            }
        }

        @JvmStatic
        fun fallbackId(): String = "fb_${System.currentTimeMillis()}"
    }

    @JvmField
    val cachedInstallTime = AtomicReference<String?>(null)

    fun buildUuid(): String = try {
        val raw = "${context.packageName}_${androidId()}_${installTime()}"
        "生成新版UUID的原始数据: $raw"
        hash(raw)
    } catch (e: Exception) {
        UUID.randomUUID().toString().replace("-", "")
    }

    fun androidId(): String {
        val id = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown_android_id"
        } catch (e: Exception) { "error_android_id" }

        return try {
            // Keeps the ID only when it is exactly 16 hex characters and is neither a placeholder
            // string nor the excluded constant. Otherwise it uses a fb_ timestamp ID.
            if (!TextUtils.isEmpty(id) &&
                id != "9774d56d682e549c" && id != "error_android_id" && id != "unknown_android_id" && id != "null_android_id" &&
                id.length == 16 && id.matches("[0-9a-fA-F]+".toRegex())
            ) id else { Log.w("UUIDManager", "Android ID 无效，使用备用ID"); fallbackId() }
        } catch (e: Exception) { fallbackId() }
    }

    fun installTime(): String = cachedInstallTime.get() ?: try {
        val t = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime.toString()
        cachedInstallTime.set(t); t
    } catch (e: Exception) {
        System.currentTimeMillis().toString().also { cachedInstallTime.set(it) }
    }
}
