/*
 * Resolves one device identifier by trying the modern store, then the legacy provider, then a
 * freshly generated value. A legacy or generated value is written into the modern store, so later
 * calls stop at the first step. getUuidInfo builds a readable summary around that same lookup.
 */
package app.tracking

import android.content.Context
import android.text.TextUtils
import app.analytics.UuidGenerator
import app.analytics.UuidStorage
import app.analytics.bisdk.UuidProvider
import java.util.concurrent.atomic.AtomicReference

/**
 * 设备 UUID 提供器
 * 
 * 整合新旧 UUID 存储策略：
 * 1. 优先使用新版 SP 存储
 * 2. 若无则回退到旧版 Settings.Secure.ANDROID_ID
 * 3. 若仍无则生成 SP-only UUID
 */
class DeviceUuidProvider(context: Context) {

    internal val legacyStore: UuidProvider = UuidProvider(context)
    internal val modernStore: UuidStorage = UuidStorage(context)
    private val uuidGenerator: UuidGenerator = UuidGenerator(context)

    private val cachedUuid = AtomicReference<String?>()

    /**
     * 获取设备 UUID
     * 优先级：新版SP存储 → 旧版ANDROID_ID回退 → SP-only UUID生成
     */
    fun getUuid(): String {
        // 1. 优先尝试获取新版SP存储的UUID
        var uuid = modernStore.loadUuid()
        // TextUtils.isEmpty treats null and the empty string alike, so either one falls through to
        // the legacy lookup.
        if (!TextUtils.isEmpty(uuid)) {
            val msg = "从新版SP获取到有效UUID：$uuid"
            return uuid
        }

        // 2. 若无，回退到旧版Settings.Secure.ANDROID_ID
        val legacyUuid = legacyStore.getUuid()
        if (!TextUtils.isEmpty(legacyUuid)) {
            val msg = "从旧版系统获取到有效UUID : $legacyUuid"
            // 将旧版UUID存入新版SP
            modernStore.saveUuid(legacyUuid)
            return legacyUuid
        }

        // 3. 若仍无，生成SP-only UUID
        val spOnlyUuid = uuidGenerator.buildUuid()
        // Saving the generated value keeps the identifier stable across calls; otherwise each call
        // would create a new one.
        modernStore.saveUuid(spOnlyUuid)
        return spOnlyUuid
    }

    /**
     * 获取旧版系统UUID
     */
    fun getLegacyUuid(): String {
        val legacyUuid = legacyStore.getUuid()
        if (!TextUtils.isEmpty(legacyUuid)) {
            val msg = "从旧版系统获取到有效UUID : $legacyUuid"
            return legacyUuid
        }
        // Returns the empty string, never null, when the legacy provider has nothing.
        return ""
    }

    /**
     * 获取UUID信息
     */
    fun getUuidInfo(): Map<String, String> {
        // getUuid may write to the modern store, so the spUuid read below can already hold that
        // value.
        val currentUuid = getUuid()
        val legacyUuid = legacyStore.getUuid()
        val spUuid = modernStore.loadUuid()

        return mapOf(
            "uuid" to currentUuid,
            "uuid_short" to currentUuid.take(8) + "...",
            "legacy_android_id" to if (legacyUuid.isEmpty()) "不存在" else "存在",
            "modern_sp_uuid" to if (spUuid.isEmpty()) "不存在" else "存在",
            "source" to when {
                !TextUtils.isEmpty(legacyStore.getUuid()) -> "legacy_system"
                !TextUtils.isEmpty(modernStore.loadUuid()) -> "modern_sp"
                else -> "newly_generated"
            },
            "storage_type" to "sp_only"
        )
    }
}
