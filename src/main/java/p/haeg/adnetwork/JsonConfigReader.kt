/*
 * Reads typed values from the provider's JSON. Every getter is synchronized on the reader and
 * calls getJson, which fetches the provider's object again each time, so a replaced object is seen
 * on the next call. Getters never return null: a missing object becomes an empty one, and missing
 * keys yield 0, "", false, 0.0 or the given fallback.
 */
package p.haeg.adnetwork

import org.json.JSONArray
import org.json.JSONObject

class JsonConfigReader(val baseJsonConfig: JsonConfigProvider) {

    @Synchronized
    fun getJson(): JSONObject {
        return baseJsonConfig.getJsonObject() ?: JSONObject()
    }

    /**
     * Nested calls to getJson re-enter the same monitor, which Kotlin's JVM locks allow.
     */
    @Synchronized
    fun getJsonArray(key: String?): JSONArray {
        val res = getJson().optJSONArray(key)
        return res ?: JSONArray()
    }

    @Synchronized
    fun getJsonObject(key: String?): JSONObject {
        val res = getJson().optJSONObject(key)
        return res ?: JSONObject()
    }

    @Synchronized
    fun getLong(key: String?): Long {
        return getJson().optLong(key, 0L)
    }

    @Synchronized
    fun getString(key: String?): String {
        return getJson().optString(key, "")
    }

    @Synchronized
    fun getBoolean(key: String?): Boolean {
        return getJson().optBoolean(key, false)
    }

    @Synchronized
    fun getDouble(key: String?): Double {
        return getJson().optDouble(key, 0.0)
    }

    @Synchronized
    fun getInt(key: String?, fallback: Int): Int {
        return getJson().optInt(key, fallback)
    }

    @Synchronized
    fun getLongOrDefault(key: String?, fallback: Long): Long {
        return getJson().optLong(key, fallback)
    }

    @Synchronized
    fun getStringOrDefault(key: String?, fallback: String): String {
        return getJson().optString(key, fallback)
    }

}
