/*
 * Converts org.json arrays, objects and JSON text into Kotlin lists, sets and maps. Most helpers
 * catch JSONException, log it through MibeFenLog.ignore and return an empty collection or null
 * rather than a partial result. forEachJsonObject is the exception: it lets JSONException
 * propagate. The String overloads parse the text as a JSONArray and delegate to the matching
 * JSONArray helper.
 */
@file:JvmName("JsonExtensions")

package p.haeg.adnetwork

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Iterates through each JSONObject and passes it into the decoder, collecting the results into [collection].
 */
@Throws(JSONException::class)
fun <T> JSONArray.forEachJsonObject(collection: MutableCollection<T>, decoder: (JSONObject) -> T) {
    // If element i is not an object, getJSONObject throws, and the elements decoded before it stay
    // in collection.
    for (i in 0 until this.length()) {
        collection.add(decoder(this.getJSONObject(i)))
    }
}

/**
 * One bad element discards the whole result, so [1, "x"] gives an empty list rather than [1].
 */
fun JSONArray.toLongList(): ArrayList<Long> {
    try {
        val result = ArrayList<Long>(this.length())
        for (i in 0 until this.length()) {
            result.add(this.getLong(i))
        }
        return result
    } catch (e: JSONException) {
        MibeFenLog.ignore(e)
    }
    return ArrayList()
}

/**
 * Null or blank text gives an empty map, and malformed JSON does too. The order of entries follows
 * the order of keys().
 */
fun String?.toBooleanMap(): Map<String, Boolean> {
    if (this.isNullOrBlank()) {
        return emptyMap()
    }

    try {
        val jsonObject: JSONObject = JSONObject(this)
        val result = LinkedHashMap<String, Boolean>()
        val keys = jsonObject.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            if (key.isNullOrBlank()) {
                continue
            }
            // optBoolean falls back to false, so {"a":1} maps a to false.
            val value = jsonObject.optBoolean(key)
            result[key] = value
        }
        return result
    } catch (e: JSONException) {
        MibeFenLog.ignore(e)
        return emptyMap()
    }
}

/**
 * Duplicates collapse, so [1, 1, 2] gives {1, 2}.
 */
fun JSONArray.toIntSet(): Set<Int> {
    try {
        val result = HashSet<Int>(this.length())
        for (i in 0 until this.length()) {
            result.add(this.getInt(i))
        }
        return result
    } catch (e: JSONException) {
        MibeFenLog.ignore(e)
    }
    return emptySet()
}

/**
 * Malformed text is caught here and gives an empty list.
 */
fun String.toLongList(): ArrayList<Long> {
    try {
        val jsonObject = JSONArray(this)
        return  jsonObject.toLongList()
    } catch (e: JSONException) {
        MibeFenLog.ignore(e)
    }
    return ArrayList()
}


fun String.toIntSet(): Set<Int> {
    try {
        val jsonObject = JSONArray(this)
        return  jsonObject.toIntSet()
    } catch (e: JSONException) {
        MibeFenLog.ignore(e)
    }
    return emptySet()
}

/**
 * An entry is kept only when both its key and its optString value are non-blank, so {"a":"",
 * "b":"x"} gives {b=x}.
 */
fun JSONObject?.toStringMap(): Map<String, String> {
    if (this == null) {
        return emptyMap()
    }

    try {
        val result = LinkedHashMap<String, String>()
        val keys = this.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            val value = this.optString(key)
            if (!key.isNullOrBlank() && !value.isNullOrBlank()) {
                result[key] = value
            }
        }
        return result
    } catch (e: JSONException) {
        MibeFenLog.ignore(e)
        return emptyMap()
    }
}

/**
 * A null array gives null. Any JSONException thrown by the getter makes the result null rather
 * than a partial list. Exceptions of other types thrown by the mapper are not caught.
 */
fun <T, R> JSONArray?.mapJsonArray(
    getter: JsonBiFunction<JSONArray, Int, T>,
    mapper: (T) -> R
): List<R>? {
    if (this == null) return null
    val result = mutableListOf<R>()
    try {
        for (i in 0 until length()) {
            result.add(mapper(getter.apply(this, i)))
        }
        return result
    } catch (e: JSONException) {
        MibeFenLog.ignore(e)
    }
    return null
}

fun <T, R> JSONArray?.filterMapJsonArray(
    getter: JsonBiFunction<JSONArray, Int, T>,
    mapper: (T) -> R,
    predicate: (R) -> Boolean
): List<R>? {
    if (this == null) return null
    val result = mutableListOf<R>()
    try {
        for (i in 0 until length()) {
            // The predicate is tested on the mapped value, not on the raw element.
            val next = mapper(getter.apply(this, i))
            if (predicate(next)) {
                result.add(next)
            }
        }
        return result
    } catch (e: JSONException) {
        MibeFenLog.ignore(e)
    }
    return null
}
