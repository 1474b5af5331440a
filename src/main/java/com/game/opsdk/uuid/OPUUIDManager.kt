package com.game.opsdk.uuid

import android.content.Context
import android.text.TextUtils
import app.tracking.DeviceUuidProvider

/**
 * OPUUIDManager - SharedPreferences-backed version
 */
class OPUUIDManager private constructor(context: Context) {

    private val uuidStore: DeviceUuidProvider = DeviceUuidProvider(context)

    companion object {
        @Volatile
        private var INSTANCE: OPUUIDManager? = null

        /**
         * Returns the OPUUIDManager singleton
         */
        fun getInstance(context: Context): OPUUIDManager {
            // Double-checked locking: @Volatile makes the instance written inside the lock visible
            // to threads that skip the lock.
            return INSTANCE ?: synchronized(this) {
                // Only the application context is kept, so the process-wide singleton never holds
                // an Activity. The context of the first caller wins.
                INSTANCE ?: OPUUIDManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /**
     * Clears the modern UUID storage
     */
    fun clearModernUUID() {
        uuidStore.modernStore.clearUuid()

    }


    /**
     * @return always an empty string
     */
    fun getDUID():String{
        return ""
    }

    /**
     * @return the legacy UUID
     */
    fun getOldUUID():String {
        return uuidStore.getLegacyUuid()

    }

    /**
     * Returns the UUID shortened to its first 8 characters
     */
    fun getShortUUID(): String {
        val fullUUID = getUUID()
        // A 36-character UUID becomes its first 8 characters plus "...", 11 characters in all.
        // Values of 8 characters or fewer, including empty, come back unchanged.
        return if (fullUUID.length > 8) {
            fullUUID.take(8) + "..."
        } else {
            fullUUID
        }
    }

    /**
     * Returns storage statistics
     */
    fun getStorageStats(): Map<String, Any> {
        return mapOf(
            "legacy_has_data" to uuidStore.legacyStore.getUuid().isNotEmpty(),
            "modern_has_data" to uuidStore.modernStore.loadUuid().isNotEmpty(),
            "storage_type" to "sp_only",
            "timestamp" to System.currentTimeMillis()
        )
    }

    /**
     * Returns the current UUID
     */
    fun getUUID(): String {
        return uuidStore.getUuid()
    }

    /**
     * Returns UUID information
     */
    fun getUUIDInfo(): Map<String, String> {
        return uuidStore.getUuidInfo()
    }

    /**
     * Checks whether a non-empty UUID is available
     */
    fun hasValidUUID(): Boolean {
        // TextUtils.isEmpty treats null and "" alike.
        return !TextUtils.isEmpty(getUUID())
    }


}
