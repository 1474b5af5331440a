/*
 * Builds an org.json JSONObject through chained put calls, each overload turning its value type
 * into something JSONObject accepts: enums by name, UUIDs by string, convertibles through their
 * own builder, and collections as JSONArrays. Two mutable flags filter writes, ignoreNulls for
 * null values and ignoreNegatives for negative numbers. Both flags are read on every call, so
 * changing them mid-build affects only later puts.
 */
package p.haeg.adnetwork

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

open class JsonBuilder internal constructor(
    internal val json: JSONObject = JSONObject(),
    // Optional behaviors
    var ignoreNulls: Boolean = false,
    var ignoreNegatives: Boolean = false
) {

    internal constructor(ignoreNulls: Boolean, ignoreNegatives: Boolean) : this(JSONObject(), ignoreNulls, ignoreNegatives)

    // -------- JSON setters --------
    fun put(key: String, value: String?): JsonBuilder = apply {
        // With ignoreNulls false, a null still reaches json.put, where org.json removes any
        // existing mapping for the key instead of storing a null.
        if (isIgnored(value)) return@apply
        json.put(key, value)
    }

    fun put(key: String, value: Int?): JsonBuilder = apply {
        if (isIgnored(value)) return@apply
        // Null counts as 0 here, so it is never treated as negative; with ignoreNegatives on,
        // put("n", -1) is skipped while put("n", 0) is written.
        if ((value ?: 0) < 0 && ignoreNegatives) return@apply
        json.put(key, value)
    }

    fun put(key: String, value: Long?): JsonBuilder = apply {
        if (isIgnored(value)) return@apply
        if ((value ?: 0L) < 0L && ignoreNegatives) return@apply
        json.put(key, value)
    }

    fun put(key: String, value: Double?): JsonBuilder = apply {
        if (isIgnored(value)) return@apply
        if ((value ?: 0.0) < 0.0 && ignoreNegatives) return@apply
        json.put(key, value)
    }

    fun put(key: String, value: Boolean?): JsonBuilder = apply {
        if (isIgnored(value)) return@apply
        json.put(key, value)
    }

    fun put(key: String, value: JsonConvertible?): JsonBuilder = apply {
        if (isIgnored(value)) return@apply
        // Nests the JSONObject held by the builder that the value's toJSON() returns.
        json.put(key, value?.toJSON()?.json)
    }

    fun put(key: String, value: JSONObject?): JsonBuilder = apply {
        if (isIgnored(value)) return@apply
        json.put(key, value)
    }

    fun put(key: String, value: JSONArray?): JsonBuilder = apply {
        if (isIgnored(value)) return@apply
        json.put(key, value)
    }

    fun put(key: String, value: Enum<*>?): JsonBuilder = apply {
        if (isIgnored(value)) return@apply
        json.put(key, value?.name)
    }

    fun put(key: String, value: UUID?): JsonBuilder = apply {
        if (isIgnored(value)) return@apply
        json.put(key, value?.toString())
    }

    fun put(key: String, value: Any?): JsonBuilder = apply {
        if (isIgnored(value)) return@apply
        json.put(key, value)
    }

    // -------- Collections --------
    fun put(key: String, value: Collection<Int>?): JsonBuilder = apply {
        if (isIgnored(value)) return@apply
        // With ignoreNulls off, a null collection is written as an empty array rather than
        // removing the key. Inside apply, put resolves to JSONArray.put, the innermost receiver,
        // not to this builder.
        val array = JSONArray().apply {
            value?.forEach { put(it) }
        }
        json.put(key, array)
    }

    /**
     * This needs its own name because Collection<Long> and Collection<Int> erase to the same JVM
     * signature as the put overload above.
     */
    fun putLongList(key: String, value: Collection<Long>?): JsonBuilder = apply {
        if (isIgnored(value)) return@apply
        val array = JSONArray().apply {
            value?.forEach { put(it) }
        }
        json.put(key, array)
    }

    fun putObjectList(key: String, value: Collection<JsonConvertible>?): JsonBuilder = apply {
        if (isIgnored(value)) return@apply
        val array = JSONArray().apply {
            value?.forEach { put(it.toJSON().json) }
        }
        json.put(key, array)
    }

    // -------- Utils --------
    private fun isIgnored(value: Any?): Boolean = ignoreNulls && value == null

    fun remove(key: String) {
        json.remove(key)
    }

    /**
     * Returns the builder's live object, so later puts and removes on the builder show up in it.
     */
    fun getJsonObject(): JSONObject = json

    override fun toString(): String = json.toString()

    companion object {
        @JvmStatic
        fun toJsonArray(items: Collection<JsonConvertible>): JSONArray {
            // Unlike putObjectList, this applies no null filtering and always returns a new array
            // in the collection's iteration order.
            return JSONArray().apply {
                items.forEach { put(it.toJSON().json) }
            }
        }
    }
}
