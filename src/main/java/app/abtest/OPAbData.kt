package app.abtest

import com.google.gson.annotations.SerializedName

/**
 * Root of the A/B payload; param is mapped to the Kotlin name params.
 */
data class OPAbData(
    @SerializedName("blankFlow") val blankFlow: Int,
    @SerializedName("experiment") val experiment: List<Experiment>,
    @SerializedName("layer") val layer: List<Layer>,
    @SerializedName("param") val params: List<Param>,
    @SerializedName("positiveFlow") val positiveFlow: Int,
    @SerializedName("version") val version: Int
)
