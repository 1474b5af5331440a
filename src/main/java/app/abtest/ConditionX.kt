/*
 * Models one rule as a key, an integer operator and an untyped value, then converts that value
 * into the shapes a caller needs. Each as-function inspects the runtime type of value and returns
 * null instead of throwing when it cannot convert.
 */
package app.abtest

import app.analytics.bisdk.OperatorNames
import com.google.gson.annotations.SerializedName

data class ConditionX(
    @SerializedName("key") val key: String,
    @SerializedName("operator") val operator: Int,
    @SerializedName("value") val value: Any
) {

    fun readKey(): String = key
    fun readOperator(): Int = operator
    fun readValue(): Any = value

    /**
     * Looked up on every read by passing the raw operator code to OperatorNames.getName; nothing
     * is cached.
     */
    val operatorName: String
        get() {
            return OperatorNames.getName(operator)
        }

    /**
     * Both Kotlin lists and arrays count, matching the two branches each list converter handles.
     */
    val isList: Boolean
        get() {
            return value is List<*> || value is Array<*>
        }

    val isNumber: Boolean
        get() {
            return value is Number
        }

    /**
     * Any Number is truncated by toInt, so a Double 3.7 gives 3; a String must parse as a whole
     * integer, so "12" gives 12 but "1.5" gives null.
     */
    fun asInt(): Int? {
        return when (value) {
            is Int -> value as Int
            is Number -> value.toInt()
            is String -> value.toIntOrNull()
            else -> null
        }
    }

    fun asLong(): Long? {
        return when (value) {
            is Int -> (value as Int).toLong()
            is Long -> value as Long
            is Number -> value.toLong()
            is String -> value.toLongOrNull()
            else -> null
        }
    }

    /**
     * A Double 2.5 becomes 2.5f and the String "2.5" parses to 2.5f; other types yield null.
     */
    fun asFloat(): Float? {
        return when (value) {
            is Int -> (value as Int).toFloat()
            is Double -> (value as Double).toFloat()
            is Float -> value as Float
            is Number -> value.toFloat()
            is String -> value.toFloatOrNull()
            else -> null
        }
    }

    /**
     * Returns null only when value is neither a List nor an Array; an empty list yields an empty
     * list, unlike asIntList and asFloatList.
     */
    fun asStringList(): List<String>? {
        if (value is List<*>) {
            val r = mutableListOf<String>()
            value.forEach {
                if (it is Number) {
                    r.add(it.toString())
                } else if (it is String) {
                    r.add(it)
                } else {
                    // Null elements are skipped, and any other element uses its toString, so a
                    // Double 1.0 becomes "1.0".
                    val x = it?.toString()
                    if (x != null) {
                        r.add(x)
                    }
                }
            }
            return r.toList()
        }
        if (value is Array<*>) {
            val r = mutableListOf<String>()
            value.forEach {
                if (it is Number) {
                    r.add(it.toString())
                } else if (it is String) {
                    r.add(it)
                } else {
                    val x = it?.toString()
                    if (x != null) {
                        r.add(x)
                    }
                }
            }
            return r.toList()
        }
        return null
    }

    /**
     * Elements that cannot convert are dropped silently: ["1", "x", 2.9] gives [1, 2].
     */
    fun asIntList(): List<Int>? {
        if (value is List<*>) {
            val r = mutableListOf<Int>()
            value.forEach {
                if (it is Int) {
                    r.add(it)
                } else if (it is Number) {
                    r.add(it.toInt())
                } else if (it is String) {
                    val i = it.toIntOrNull()
                    if (i != null) {
                        r.add(i)
                    }
                }
            }
            // Returns null rather than an empty list when nothing converted, so callers cannot
            // tell an empty input from one with no valid numbers.
            return if (r.isNotEmpty()) {
                r.toList()
            } else {
                null
            }
        }
        if (value is Array<*>) {
            val r = mutableListOf<Int>()
            value.forEach {
                if (it is Int) {
                    r.add(it)
                } else if (it is Number) {
                    r.add(it.toInt())
                } else if (it is String) {
                    val i = it.toIntOrNull()
                    if (i != null) {
                        r.add(i)
                    }
                }
            }
            return if (r.isNotEmpty()) {
                r.toList()
            } else {
                null
            }
        }
        return null
    }

    /**
     * Follows the same drop-and-null rules as asIntList, for example ["0.5", true] gives [0.5f].
     */
    fun asFloatList(): List<Float>? {
        if (value is List<*>) {
            val r = mutableListOf<Float>()
            value.forEach {
                when (it) {
                    is Int -> r.add(it.toFloat())
                    is Number -> r.add(it.toFloat())
                    is String -> it.toFloatOrNull()?.let { f -> r.add(f) }
                }
            }
            return if (r.isNotEmpty()) {
                r.toList()
            } else {
                null
            }
        }
        if (value is Array<*>) {
            val r = mutableListOf<Float>()
            value.forEach {
                when (it) {
                    is Int -> r.add(it.toFloat())
                    is Number -> r.add(it.toFloat())
                    is String -> it.toFloatOrNull()?.let { f -> r.add(f) }
                }
            }
            return if (r.isNotEmpty()) {
                r.toList()
            } else {
                null
            }
        }
        return null
    }
}
