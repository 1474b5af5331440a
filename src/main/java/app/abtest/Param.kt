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
)
