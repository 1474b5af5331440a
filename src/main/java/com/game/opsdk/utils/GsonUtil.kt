/*
 * Builds three Gson instances that share two adapter factories. Any Map type is handled by the
 * analytics map adapter. Number types go through NumberTypeAdapter, which writes whole floating
 * values as integers and reads the narrowest numeric type. The number factory then converts that
 * value to the boxed type the target declares. The three instances differ only in null output,
 * pretty printing and date format.
 */
package com.game.opsdk.utils

import app.analytics.bisdk.MapValueAdapter as MapTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

object GsonUtil {

    /**
     * 默认的Gson实例 - 保留null值
     */
    val gson: Gson = GsonBuilder()
        .serializeNulls() // 保留null值
        .registerTypeAdapterFactory(MapTypeAdapterFactory())
        .registerTypeAdapterFactory(NumberTypeAdapterFactory())
        .create()

    /**
     * Gson实例 - 忽略null值
     */
    val gsonWithoutNulls: Gson = GsonBuilder()
        .registerTypeAdapterFactory(MapTypeAdapterFactory())
        .registerTypeAdapterFactory(NumberTypeAdapterFactory())
        .create()

    /**
     * 美化输出的Gson实例
     */
    val prettyGson: Gson = GsonBuilder()
        .setPrettyPrinting() // 美化JSON输出
        .serializeNulls() // 保留null值
        .setDateFormat("yyyy-MM-dd HH:mm:ss") // 设置日期格式
        .registerTypeAdapterFactory(MapTypeAdapterFactory())
        .registerTypeAdapterFactory(NumberTypeAdapterFactory())
        .create()

    /**
     * Primitive classes such as int are not assignable to Number, so only boxed or declared Number
     * types reach this factory.
     */
    private class NumberTypeAdapterFactory : TypeAdapterFactory {
        override fun <T : Any> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            if (Number::class.java.isAssignableFrom(type.rawType)) {
                val adapter = NumberTypeAdapter()
                return object : TypeAdapter<T>() {
                    override fun write(out: JsonWriter, value: T?) = adapter.write(out, value)

                    // The narrow value is converted to the requested type. For a Long target, 5
                    // gives Int 5 and then 5L. For an Int target, 2.5 becomes 2, and 3000000000
                    // wraps to -1294967296.
                    @Suppress("UNCHECKED_CAST")
                    override fun read(`in`: JsonReader): T? =
                        toRequestedType(adapter.read(`in`) as Number?, type.rawType) as T?
                }
            }
            // Returning null lets Gson use its other factories for this type.
            return null
        }

        // Targets such as Number or BigDecimal fall to else. They receive the narrow Int, Long or
        // Double unchanged.
        private fun toRequestedType(n: Number?, rawType: Class<*>): Any? = when (rawType) {
            Long::class.javaObjectType -> n?.toLong()
            Int::class.javaObjectType -> n?.toInt()
            Double::class.javaObjectType -> n?.toDouble()
            Float::class.javaObjectType -> n?.toFloat()
            Short::class.javaObjectType -> n?.toShort()
            Byte::class.javaObjectType -> n?.toByte()
            else -> n
        }
    }

    private class MapTypeAdapterFactory : TypeAdapterFactory {
        override fun <T : Any> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            // Any Map subtype, including mutable and linked maps, is handled by the map adapter.
            if (Map::class.java.isAssignableFrom(type.rawType)) {
                @Suppress("UNCHECKED_CAST")
                return MapTypeAdapter(gson, type as TypeToken<Any?>) as TypeAdapter<T>
            }
            return null
        }
    }

    /**
     * The write side drops a fractional part only when it is zero. The read side picks Int, Long
     * or Double from the text.
     */
    class NumberTypeAdapter : TypeAdapter<Any>() {
        override fun write(out: JsonWriter, value: Any?) {
            when (value) {
                null -> out.nullValue()
                is Int -> out.value(value)
                is Long -> out.value(value)
                is Float -> {
                    // 3.0f is written as 3, while 2.5f stays 2.5.
                    val l = value.toLong()
                    if (value == l.toFloat()) {
                        out.value(l)
                    } else {
                        out.value(value)
                    }
                }
                is Double -> {
                    // 1e10 is written as 10000000000. NaN fails the comparison and reaches
                    // out.value, which rejects it unless the writer is lenient.
                    val l = value.toLong()
                    if (value == l.toDouble()) {
                        out.value(l)
                    } else {
                        out.value(value)
                    }
                }
                else -> out.value(value as Number)
            }
        }

        /**
         * Reads the narrowest type: 5 gives Int, 3000000000 gives Long, 2.5 gives Double; a JSON
         * null token gives null.
         */
        override fun read(`in`: JsonReader): Any? {
            if (`in`.peek() == JsonToken.NULL) {
                `in`.nextNull()
                return null
            }
            val s = `in`.nextString()
            s.toLongOrNull()?.let { return if (it >= Int.MIN_VALUE && it <= Int.MAX_VALUE) it.toInt() else it }
            // Text such as 1e3 or 1.0 is not a Long. It parses as a whole double and comes back as
            // Int 1000 or Int 1.
            val d = s.toDouble()
            val l = d.toLong()
            return if (d == l.toDouble()) {
                if (l >= Int.MIN_VALUE && l <= Int.MAX_VALUE) {
                    l.toInt()
                } else {
                    l
                }
            } else {
                d
            }
        }
    }
}
