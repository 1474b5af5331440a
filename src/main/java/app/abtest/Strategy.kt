/*
 * Gson model pairing a boundary with a parameter value, plus plain accessor functions.
 */
package app.abtest

import com.google.gson.annotations.SerializedName

data class Strategy(
    @SerializedName("boundary") val boundary: Boundary,
    @SerializedName("paramValue") val paramValue: String
) {
    fun getBoundaryRef(): Boundary = boundary
    fun getParamValueRef(): String = paramValue
}
