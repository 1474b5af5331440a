/*
 * Gathers stateless helpers for Base64 and XOR transforms over UTF-8 bytes, for converting between
 * Kotlin collections and org.json values, and for flattening Bundles into maps. The JSON helpers
 * recurse into each other, so nested lists and maps convert at any depth.
 */
package io.bidmachine.analytics.internal.util

import android.content.Context
import android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE
import android.os.Bundle
import android.util.Base64
import java.io.Closeable
import java.io.Flushable
import org.json.JSONArray
import org.json.JSONObject

@Suppress("TooManyFunctions")
object DataConverter {

    /**
     * Any exception from close is caught and returned in the Result rather than thrown.
     */
    fun closeQuietly(closeable: Closeable) = runCatching { closeable.close() }

    fun flushQuietly(flushable: Flushable) = runCatching { flushable.flush() }

    fun xorKeyed(bs: ByteArray, s: String): ByteArray = xor(bs, s)

    fun base64Encode(s: String): String {
        val raw = s.toByteArray(Charsets.UTF_8)
        return Base64.encodeToString(raw, Base64.NO_WRAP)
    }

    fun reverseBeforeEquals(s: String): String {
        if (s.isEmpty()) return s
        val i = s.indexOf("=")
        // Only the text before the first '=' is reversed, so Base64 padding stays at the end:
        // "cba==" becomes "abc==", and "abc" becomes "cba".
        return if (i == -1) s.reversed() else s.substring(0, i).reversed() + s.substring(i)
    }

    fun decodeBase64Reversed(s: String): String = base64Decode(reverseBeforeEquals(s))

    fun toJsonArray(list: List<Any?>): JSONArray = JSONArray().apply {
        list.forEach { v ->
            put(
                when (v) {
                    is List<*> -> toJsonArray(v)
                    is Map<*, *> -> toJsonObject(v)
                    else -> v
                },
            )
        }
    }

    fun toJsonObject(map: Map<*, *>): JSONObject = JSONObject().apply {
        for ((rawKey, rawValue) in map) {
            // Each entry is guarded on its own, so an entry whose conversion or put throws is
            // dropped while the rest are still written.
            runCatching {
                val key = rawKey.toString()
                var value = rawValue
                // Null values and keys whose string form is empty are skipped; a null key becomes
                // the string "null".
                if (key.isEmpty() || value == null) return@runCatching
                if (value is List<*>) value = toJsonArray(value)
                if (value is Map<*, *>) value = toJsonObject(value)
                put(key, value)
            }
        }
    }

    fun toMap(obj: JSONObject): Map<String, Any> = buildMap {
        obj.keys()
            .asSequence()
            .forEach { key -> (obj[key].unwrap()?.let { put(key, it) }) }
    }

    fun toList(array: JSONArray): List<Any> = buildList {
        for (i in 0 until array.length()) {
            array[i].unwrap()?.let(::add)
        }
    }

    /**
     * JSONObject.NULL maps to null, so toMap and toList drop those entries instead of storing the
     * sentinel.
     */
    private fun Any?.unwrap(): Any? = when (this) {
        JSONObject.NULL -> null
        is JSONObject -> toMap(this)
        is JSONArray -> toList(this)
        else -> this
    }

    /**
     * Bytes and shorts widen to Int, nested Bundles recurse, and other non-null types fall back to
     * toString().
     */
    fun bundleToMap(bundle: Bundle): Map<String, Any> = buildMap {
        for (key in bundle.keySet()) {
            when (val v = bundle[key]) {
                is Boolean -> put(key, v)
                is Byte -> put(key, v.toInt())
                is Char, is Double, is Float, is Int, is Long -> put(key, v)
                is Short -> put(key, v.toInt())
                is String -> put(key, v)
                is Bundle -> put(key, bundleToMap(v))
                is CharSequence -> put(key, v.toString())
                null -> { /* skip nulls */
                }
                else -> put(key, v.toString())
            }
        }
    }

    fun isDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and FLAG_DEBUGGABLE) != 0

    fun xor(bs: ByteArray, s: String): ByteArray = xorBytes(
        bs,
        s.toByteArray(Charsets.UTF_8),
    )

    private fun xorBytes(bytes: ByteArray, keyBytes: ByteArray): ByteArray {
        val result = ByteArray(bytes.size)
        for (i in bytes.indices) {
            val b = bytes[i].toInt()
            // The key repeats cyclically: with a 3-byte key, the byte at index 3 uses key index 0.
            val k = keyBytes[i % keyBytes.size].toInt()
            result[i] = (b xor k).toByte()
        }
        return result
    }

    fun base64Decode(b: String): String {
        val bytes = Base64.decode(b, Base64.NO_WRAP)
        return String(bytes, Charsets.UTF_8)
    }

    /**
     * Yields "ClassName: message", or just the class name when the message is null.
     */
    fun describeThrowable(e: Throwable): String = e.message?.let { "${e.javaClass.name}: $it" }
        ?: e.javaClass.name
}
