/*
 * Holds shared helpers compiled into a class named NetworkUtilsKt: a coroutine exception handler,
 * depth-first JSON searches, URL decoding, and wrappers that send ignored throwables to
 * MibeFenLog.ignore.
 */
@file:JvmName("NetworkUtilsKt")

package p.haeg.adnetwork

import java.net.URLDecoder
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import org.json.JSONArray
import org.json.JSONObject

/**
 * The handler body is empty, so uncaught coroutine exceptions in contexts that use it are dropped
 * without logging.
 */
internal val exceptionHandler: CoroutineExceptionHandler =
    object : AbstractCoroutineContextElement(
        CoroutineExceptionHandler
    ), CoroutineExceptionHandler {
        override fun handleException(
            context: CoroutineContext,
            exception: Throwable,
        ) {
        }
    }


/**
 * Checks this object's own keys first, then searches depth-first in key iteration order through
 * nested objects and through objects inside arrays. Example: for {"a":{"b":1}} and key b, the top
 * level misses, "a" is searched, and 1 is returned.
 */
internal fun <T : Any> JSONObject?.findJsonValue(targetKey: String): T? {
    if (this == null || targetKey.isEmpty()) return null

    if (has(targetKey)) {
        return get(targetKey) as? T
    }

    // Arrays are scanned only for JSONObject elements, so arrays nested directly inside arrays are
    // skipped.
    this.keys().forEach { jsonKey ->
        when (val value = get(jsonKey)) {
            is JSONObject -> {
                val result = value.findJsonValue<T>(targetKey)
                if (result != null) return result
            }
            is JSONArray -> {
                for (i in 0 until value.length()) {
                    val arrayObject = value.get(i)
                    if (arrayObject is JSONObject) {
                        val result = arrayObject.findJsonValue<T>(targetKey)
                        if (result != null) return result
                    }
                }
            }
        }
    }
    return null
}

internal fun wrapInList(strData: String): List<String> = listOf(strData)

/**
 * Returns the nearest object that owns targetKey rather than its value, using the same depth-first
 * order as findJsonValue. Reading entries with opt avoids exceptions on missing values.
 */
internal fun JSONObject?.findJsonObject(
    targetKey: String?,
): JSONObject? {
    if (this == null || targetKey == null) {
        return null
    }

    if (has(targetKey)) {
        return this
    }

    val keys = keys()
    while (keys.hasNext()) {
        val key = keys.next()
        when (val value = opt(key)) {
            is JSONObject -> {
                value.findJsonObject(
                    targetKey,
                )?.let { return it }
            }

            is JSONArray -> {
                for (i in 0 until value.length()) {
                    when (val item = value.opt(i)) {
                        is JSONObject -> {
                            item.findJsonObject(
                                targetKey,
                            )?.let { return it }
                        }
                    }
                }
            }
        }
    }

    return null
}

/**
 * Decodes only strings containing % or +. If decoding fails, the error is passed to ignore and the
 * input is returned unchanged. Example: "a%20b+c" becomes "a%20b%2Bc" and then decodes to "a b+c".
 */
internal fun String?.decodeUrl(): String? {
    if (this == null) return null
    return if (contains('%') || contains('+')) {
        // A literal '+' is kept instead of being decoded to a space
        try {
            URLDecoder.decode(
                this.replace("+", "%2B"),
                "UTF-8",
            )
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
            this
        }
    } else this
}

/**
 * Being inline, block may return from the caller. Any Throwable, including errors and
 * cancellation, becomes null after it is passed to MibeFenLog.ignore.
 */
internal inline fun <R> runSafely(block: () -> R): R? =
    try {
        block()
    } catch (t: Throwable) {
        MibeFenLog.ignore(t)
        null
    }

/** Marks a caught exception as deliberately ignored, as MibeFenLog.ignore does. */
internal fun ignore(t: Throwable) = MibeFenLog.ignore(t)

/**
 * Both this extension and ignore(Throwable) would compile to a static ignore(Throwable). The
 * JvmName keeps them from clashing on the JVM.
 */
@JvmName("ignoreThrowable")
internal fun Throwable.ignore() = MibeFenLog.ignore(this)

/** findJsonValue for callers that pass the json as the first argument. */
@JvmName("findJsonValueIn")
internal fun <T : Any> findJsonValue(json: JSONObject?, targetKey: String): T? = json.findJsonValue(targetKey)
