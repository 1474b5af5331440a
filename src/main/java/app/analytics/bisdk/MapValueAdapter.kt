/*
 * Gson TypeAdapter that writes and parses JSON objects as String-keyed maps. write walks a map and
 * hands each value to writeValue, which recurses into nested maps and lists, writes whole-valued
 * Doubles as integers and delegates other object types back to gson. read builds an
 * insertion-ordered map from an object, and readValue turns nested objects into maps, arrays into
 * lists and numbers into Int, Long or Double. In a round trip, a value of 1.0 therefore comes back
 * as Int 1 rather than Double.
 */
package app.analytics.bisdk

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * 针对 Map<String, Any?> 的自定义适配器：
 * - 当值类型为浮点数但实际是整数（如 1.0），自动写为整数（1）
 * - 其他类型（如 Map/List/数字/字符串/布尔等）均递归处理
 */
class MapValueAdapter(
    private val gson: Gson,
    type: TypeToken<Any?>,
) : TypeAdapter<Any?>() {

    override fun write(writer: JsonWriter, value: Any?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        if (value !is Map<*, *>) {
            return
        }
        writer.beginObject()
        for ((k, v) in value) {
            // Keys of any type are converted with toString, so a key 7 is written as the name "7"
            // and reads back as a String.
            writer.name(k.toString())
            writeValue(writer, v)
        }
        writer.endObject()
    }

    /**
     * Expects the next token to open an object; JsonReader throws if it is anything else. Key
     * order from the JSON is kept.
     */
    override fun read(reader: JsonReader): Any? {
        val result = LinkedHashMap<String, Any?>()
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            result[key] = readValue(reader)
        }
        reader.endObject()
        return result
    }

    private fun writeValue(writer: JsonWriter, value: Any?) {
        // Values that are not null, Number, String, Boolean, Map or List fall through to gson with
        // their runtime class, so adapters registered on that gson apply.
        when (value) {
            null -> writer.nullValue()
            is Number -> {
                // 关键：double 等于其整数值时，按整数写出
                if (value is Double
                    && value == value.toLong().toDouble()
                ) {
                    // Only Double is checked: 3.0 is written as 3, 2.5 fails the equality, and
                    // 1e20 saturates toLong to Long.MAX_VALUE, which does not equal it, so both
                    // stay doubles. Floats and other Number types are written as they are.
                    writer.value(value.toLong())
                } else {
                    writer.value(value)
                }
            }

            is String -> writer.value(value)
            is Boolean -> writer.value(value)
            is Map<*, *> -> {
                writer.beginObject()
                for ((k, v) in value) {
                    writer.name(k.toString())
                    writeValue(writer, v)
                }
                writer.endObject()
            }

            is List<*> -> {
                // Each element goes through writeValue, so a list holding a map of doubles is
                // normalized at every depth.
                writer.beginArray()
                value.forEach { item -> writeValue(writer, item) }
                writer.endArray()
            }

            else ->
                gson.toJson(value, value.javaClass, writer)
        }
    }

    companion object {
        /**
         * Uses no instance state; each call consumes exactly one JSON value from the reader,
         * recursing for containers.
         */
        private fun readValue(reader: JsonReader): Any? {
            return when (reader.peek()) {
                JsonToken.BEGIN_OBJECT -> {
                    val map = mutableMapOf<String, Any?>()
                    reader.beginObject()
                    while (reader.hasNext()) {
                        val key = reader.nextName()
                        map[key] = readValue(reader)
                    }
                    reader.endObject()
                    map
                }

                JsonToken.BEGIN_ARRAY -> {
                    val list = mutableListOf<Any?>()
                    reader.beginArray()
                    while (reader.hasNext()) {
                        list.add(readValue(reader))
                    }
                    reader.endArray()
                    list
                }

                JsonToken.STRING -> reader.nextString()
                // Numbers keep their narrowest type: 3 comes back as Int 3, 5000000000 as Long and
                // 2.5 as Double; integers are read exactly.
                JsonToken.NUMBER -> {
                    // 读取原样数值：尽量保持 Int/Long，否则用 Double
                    val s = reader.nextString()
                    s.toLongOrNull()?.let { return if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it }
                    val d = s.toDouble()
                    val l = d.toLong()
                    if (d == l.toDouble()) {
                        if (l in Int.MIN_VALUE..Int.MAX_VALUE) l.toInt() else l
                    } else d
                }

                JsonToken.BOOLEAN -> reader.nextBoolean()
                JsonToken.NULL -> {
                    reader.nextNull()
                    null
                }

                else -> {
                    // 兜底：跳过未知 token
                    reader.skipValue()
                    // The enclosing map or list still gets an entry, with value null, for the
                    // skipped value.
                    null
                }
            }
        }
    }
}
