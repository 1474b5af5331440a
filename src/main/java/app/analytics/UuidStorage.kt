/*
 * Stores one device UUID string in a private SharedPreferences file, which is opened lazily and
 * shared across threads. Every operation swallows exceptions, so a failure shows up only as an
 * unsaved value or an empty load.
 */
package app.analytics

import android.content.Context
import android.content.SharedPreferences

/**
 * UUID 存储管理器
 */
class UuidStorage(@JvmField val context: Context) {

    @JvmField
    @Volatile
    var preferences: SharedPreferences? = null

    @JvmField
    val lock = Any()

    /**
     * 保存UUID到存储
     */
    fun saveUuid(uuid: String) {
        try {
            getPreferences()?.edit()?.apply {
                putString("op_bi_device_uuid", uuid)
                apply()
                "UUID保存到新版SP成功: $uuid"
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 获取SharedPreferences实例
     */
    fun getPreferences(): SharedPreferences? {
        // Double-checked locking: the volatile field is read without the lock, then checked again
        // inside it, so only one thread opens and caches the preferences.
        return preferences ?: synchronized(lock) {
            preferences ?: try {
                context.getSharedPreferences("op_modern_uuid_config", Context.MODE_PRIVATE)
                    .also { preferences = it }
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * 加载存储的UUID
     */
    fun loadUuid(): String {
        return try {
            // Returns an empty string when nothing is stored or the preferences could not be
            // opened.
            getPreferences()?.getString("op_bi_device_uuid", "") ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 清除存储的UUID
     */
    fun clearUuid() {
        try {
            getPreferences()?.edit()?.apply {
                remove("op_bi_device_uuid")
                apply()
            }
        } catch (e: Exception) {
        }
    }
}
