package app.abtest

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by the SerializedName keys, so renaming a property keeps the JSON mapping
 * intact.
 */
data class Experiment(
    @SerializedName("boundary") val boundary: Boundary,
    @SerializedName("expId") val expId: String,
    @SerializedName("key") val key: String,
    @SerializedName("layerId") val layerId: String,
    @SerializedName("name") val name: String,
    @SerializedName("tag") val tag: List<Tag>,
    @SerializedName("valueType") val valueType: String,
    @SerializedName("version") val version: Int) {
    /**
     * Entry point to the Boundary, Condition and ConditionX tree for this experiment.
     */
    fun readBoundary(): Boundary = boundary
    fun readVersion(): Int = version
    /**
     * Held as a raw string; nothing here resolves it to a Layer.
     */
    fun readLayerId(): String = layerId
    fun readTags(): List<Tag> = tag
    fun readKey(): String = key
}
