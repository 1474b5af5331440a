/*
 * Holds a mutable version number that Gson reads from the version key.
 */
package app.abtest

import com.google.gson.annotations.SerializedName

data class AbVersionData(
    @SerializedName("version")
    var version: Int = 0
) {
    val versionValue: Int @JvmName("versionValue") get() = version

    fun getVersionValue(): Int = version
}
