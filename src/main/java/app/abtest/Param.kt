/*
 * Gson model of one parameter with its default value, strategies, value type and version, mapped
 * by the SerializedName keys. Each field can be read as a plain property, as an aliased property
 * or through a get function.
 */
package app.abtest

import com.google.gson.annotations.SerializedName

data class Param(
    @SerializedName("defaultValue") val defaultValue: String,
    @SerializedName("id") val id: String,
    @SerializedName("key") val key: String,
    @SerializedName("name") val name: String,
    @SerializedName("strategy") val strategy: List<Strategy>,
    @SerializedName("valueType") val valueType: String,
    @SerializedName("version") val version: Int
) {
    // Callers read these both as properties and through their getters.
    val idValue: String @JvmName("idValue") get() = id
    val keyValue: String @JvmName("keyValue") get() = key
    val defaultString: String @JvmName("defaultString") get() = defaultValue
    val versionNumber: Int @JvmName("versionNumber") get() = version

    fun getIdValue(): String = id
    fun getKeyValue(): String = key
    fun getDefaultString(): String = defaultValue
    fun getVersionNumber(): Int = version
    fun getStrategyItems(): List<Strategy> = strategy
}
