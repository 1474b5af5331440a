/*
 * Serves the ID from UuidPreferenceStore, caching it once non-empty; an empty result is re-read
 * from storage on every call.
 */
package app.analytics.bisdk

import android.content.Context

class UuidProvider(context: Context) {
    private val store = UuidPreferenceStore(context)
    private var cachedUuid: String = ""

    fun getUuid(): String {
        if (cachedUuid.isNotEmpty()) return cachedUuid
        val compatId = store.readCompatId()
        val message = "从旧版SP获取uuid ID: $compatId"
        cachedUuid = compatId
        return compatId
    }
}
