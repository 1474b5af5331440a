/*
 * Gson-mapped layer with an id, a name and a list of string bucket entries read via accessors.
 */
package app.abtest

import com.google.gson.annotations.SerializedName

data class Layer(
    @SerializedName("bucket") val bucket: List<String>,
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String
) {
    fun readId(): String = id
    fun readBucket(): List<String> = bucket
}
