/*
 * Wraps one app-private SharedPreferences file, "opsdk_prefs", in a lazily created process-wide
 * singleton reached through getInstance. Every put, get, remove, clear and contains call first
 * runs ensureInitialized, which retries init while prefs is still null, so callers may skip an
 * explicit init as long as ContextHolder.application is set by then. Writes go through the KTX
 * edit block, which applies asynchronously by default. Reads fall back to the caller's default
 * when storage throws, and failures on either side are only logged.
 */
package com.game.opsdk.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

import com.game.opsdk.utils.log.OpLogUtil

class OpSPUtils private constructor() {
    /**
     * Stays null until init runs while ContextHolder.application is non-null; every accessor below
     * treats null as having no storage.
     */
    private var prefs: SharedPreferences? = null

    /**
     * Safe to call repeatedly, since each call fetches the same named file; if the application is
     * still null, prefs is set back to null.
     */
    fun init() {
        prefs =
            ContextHolder.application?.getSharedPreferences("opsdk_prefs", Context.MODE_PRIVATE)
    }

    /**
     * Unlike the accessors, this getter does not call ensureInitialized, so it returns null until
     * some earlier call has initialised prefs.
     */
    fun getSharedPreferences(): SharedPreferences? = prefs

    /**
     * 确保SharedPreferences已初始化
     */
    private fun ensureInitialized() {
        // This check runs on every access while prefs is null, so the error is logged again on
        // each call until an application is available.
        if (prefs == null) {
            OpLogUtil.e("OpSPUtils", "sp = null  ")
            // 尝试自动初始化
            try {
                init()
            } catch (e: Exception) {
                OpLogUtil.e("OpSPUtils", "自动初始化失败", e)
            }
        }
    }

    // ---------- Put Methods ----------

    fun putString(key: String, value: String?) {
        ensureInitialized()
        try {
            // If prefs is still null, the write is skipped; edit applies asynchronously, so a
            // later disk write failure does not reach this catch.
            prefs?.edit { putString(key, value) }
            OpLogUtil.d("OpSPUtils", "存储 String: $key = $value")
        } catch (e: Exception) {
            OpLogUtil.e("OpSPUtils", "存储 String 失败: $key", e)
        }
    }

    fun putInt(key: String, value: Int) {
        ensureInitialized()
        try {
            prefs?.edit { putInt(key, value) }
            OpLogUtil.d("OpSPUtils", "存储 Int: $key = $value")
        } catch (e: Exception) {
            OpLogUtil.e("OpSPUtils", "存储 Int 失败: $key", e)
        }
    }

    fun putLong(key: String, value: Long) {
        ensureInitialized()
        try {
            prefs?.edit { putLong(key, value) }
            OpLogUtil.d("OpSPUtils", "存储 Long: $key = $value")
        } catch (e: Exception) {
            OpLogUtil.e("OpSPUtils", "存储 Long 失败: $key", e)
        }
    }

    fun putFloat(key: String, value: Float) {
        ensureInitialized()
        try {
            prefs?.edit { putFloat(key, value) }
            OpLogUtil.d("OpSPUtils", "存储 Float: $key = $value")
        } catch (e: Exception) {
            OpLogUtil.e("OpSPUtils", "存储 Float 失败: $key", e)
        }
    }

    fun putBoolean(key: String, value: Boolean) {
        ensureInitialized()
        try {
            prefs?.edit { putBoolean(key, value) }
            OpLogUtil.d("OpSPUtils", "存储 Boolean: $key = $value")
        } catch (e: Exception) {
            OpLogUtil.e("OpSPUtils", "存储 Boolean 失败: $key", e)
        }
    }

    fun putStringSet(key: String, value: Set<String>?) {
        ensureInitialized()
        try {
            prefs?.edit { putStringSet(key, value) }
            OpLogUtil.d("OpSPUtils", "存储 StringSet: $key = $value")
        } catch (e: Exception) {
            OpLogUtil.e("OpSPUtils", "存储 StringSet 失败: $key", e)
        }
    }

    // ---------- Get Methods ----------

    fun getString(key: String, defaultValue: String? = null): String? {
        ensureInitialized()
        return try {
            // There is no elvis here, so with prefs null this returns null rather than
            // defaultValue; for example, getString("k", "x") yields null before initialisation
            // succeeds.
            prefs?.getString(key, defaultValue)
        } catch (e: Exception) {
            OpLogUtil.e("OpSPUtils", "获取 String 失败: $key", e)
            defaultValue
        }
    }

    fun getInt(key: String, defaultValue: Int = 0): Int {
        ensureInitialized()
        return try {
            // The elvis covers null prefs; the catch covers a key stored under another type, so a
            // value saved by putString and read here returns defaultValue.
            prefs?.getInt(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            OpLogUtil.e("OpSPUtils", "获取 Int 失败: $key", e)
            defaultValue
        }
    }

    fun getLong(key: String, defaultValue: Long = 0L): Long {
        ensureInitialized()
        return try {
            prefs?.getLong(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            OpLogUtil.e("OpSPUtils", "获取 Long 失败: $key", e)
            defaultValue
        }
    }

    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        ensureInitialized()
        return try {
            prefs?.getFloat(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            OpLogUtil.e("OpSPUtils", "获取 Float 失败: $key", e)
            defaultValue
        }
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        ensureInitialized()
        return try {
            prefs?.getBoolean(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            OpLogUtil.e("OpSPUtils", "获取 Boolean 失败: $key", e)
            defaultValue
        }
    }

    fun getStringSet(key: String, defaultValue: Set<String>? = null): Set<String>? {
        ensureInitialized()
        return try {
            // Like getString, this returns null rather than defaultValue while prefs is null.
            prefs?.getStringSet(key, defaultValue)
        } catch (e: Exception) {
            OpLogUtil.e("OpSPUtils", "获取 StringSet 失败: $key", e)
            defaultValue
        }
    }

    // ---------- Utility Methods ----------

    /**
     * 删除指定的键
     */
    fun remove(key: String) {
        ensureInitialized()
        try {
            prefs?.edit { remove(key) }
            OpLogUtil.d("OpSPUtils", "删除键: $key")
        } catch (e: Exception) {
            OpLogUtil.e("OpSPUtils", "删除键失败: $key", e)
        }
    }

    /**
     * 清空所有数据
     */
    fun clear() {
        ensureInitialized()
        try {
            // Removes every key in opsdk_prefs, not only one group of keys.
            prefs?.edit { clear() }
            OpLogUtil.d("OpSPUtils", "清空所有数据")
        } catch (e: Exception) {
            OpLogUtil.e("OpSPUtils", "清空数据失败", e)
        }
    }

    /**
     * 检查键是否存在
     */
    fun contains(key: String): Boolean {
        ensureInitialized()
        return try {
            // Null prefs reports false, the same answer as for a missing key.
            prefs?.contains(key) ?: false
        } catch (e: Exception) {
            OpLogUtil.e("OpSPUtils", "检查键是否存在失败: $key", e)
            false
        }
    }

    companion object {
        private var instance: OpSPUtils? = null
        private val lock = Any()

        @JvmStatic
        fun getInstance(): OpSPUtils {
            // The first read skips the lock once the instance exists; the second read inside the
            // lock stops two threads racing on the first call from each creating an instance.
            return instance ?: synchronized(lock) {
                instance ?: OpSPUtils().also { instance = it }
            }
        }
    }
}
