/*
 * Reads a compatibility ID from a SharedPreferences file whose name, like the entry key, is first
 * passed through UuidEncryptor.encrypt. Failures at any step yield an empty string instead of an
 * exception, and the opened preferences object is cached for later reads.
 */
package app.analytics.bisdk

import android.content.Context
import android.content.SharedPreferences
import app.abtest.UuidEncryptor

class UuidPreferenceStore(private val context: Context) {
    @Volatile
    private var preferences: SharedPreferences? = null

    /**
     * 读取兼容ID
     * 直接读取（SP不存在则创建并返回空字符串）
     */
    fun readCompatId(): String {
        return try {
            val encryptedKey = UuidEncryptor.encrypt("key_compat_id", context)
            val keyMessage = "加密之后的KEY:: $encryptedKey"
            val packageMessage = "packageName: ${context.packageName}"

            // A null here means opening the file failed, which is reported as an empty ID.
            val preferences =  getPreferences() ?: return ""// 获取失败则返回空
            val result = preferences.getString(encryptedKey, "") ?: ""  // 确保返回非null的空字符串
            val resultMessage = "使用加密KEY读取结果: $result"
            result
        } catch (e: Exception) {
            ""  // 任何异常都返回空字符串
        }
    }

    /**
     * 获取加密名称的旧版SP
     * 不存在SP则创建
     */
    private fun getPreferences(): SharedPreferences? {
        // 如果已经获取到 SharedPreferences，直接返回
        preferences?.let { return it }
        // An exception from encrypt or getSharedPreferences returns null and leaves the cache
        // empty, so the next call tries again.
        try {
            val encryptedPrefName = UuidEncryptor.encrypt("identity", context)
            val nameMessage = "加密旧版SP名称: $encryptedPrefName"
            val packageMessage = "packageName: ${context.packageName}"

            val prefs = context.getSharedPreferences(encryptedPrefName, Context.MODE_PRIVATE)
            preferences = prefs
            return prefs
        } catch (e: Exception) {
            return null
        }
    }
}
