/*
 * Holds one experiment parameter with its key, value, tag and two version counters, plus read-only
 * accessors.
 */
package app.abtest

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor, which Gson can use. Because
 * value is Any?, Gson fills it with maps, lists, strings, Double or Boolean.
 */
data class AbResultData(
    @SerializedName("key")
    val key: String = "",
    @SerializedName("value")
    val value: Any? = null,
    @SerializedName("tag")
    val tag: String? = null,
    @SerializedName("version")
    val version: Int = 0,
    @SerializedName("paramVersion")
    val paramVersion: Int = 0
) {
    val keyValue: String get() = key
    val valueValue: Any? get() = value
    val tagValue: String? @JvmName("tagValue") get() = tag
    val versionValue: Int get() = version
    val paramVersionValue: Int get() = paramVersion

    fun getTagValue(): String? = tag
}
