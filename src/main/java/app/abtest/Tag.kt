/*
 * Gson model of a group tag with its type, name, tag and value.
 */
package app.abtest

import com.google.gson.annotations.SerializedName

data class Tag(
    @SerializedName("groupType") val groupType: Int,
    @SerializedName("name") val name: String,
    @SerializedName("tag") val tag: String,
    @SerializedName("value") val value: String
) {
    /**
     * Only groupType 0 counts as the default group; any other number does not.
     */
    val isDefaultGroup: Boolean get() = groupType == 0

    fun getValueText(): String = value
    fun getTagValue(): String = tag
}
