/*
 * Root Gson payload for the test configuration: lists of layers, experiments and params plus
 * integer blankFlow, positiveFlow and version fields. Every member is a val and is exposed only
 * through getters.
 */
package app.abtest

import com.google.gson.annotations.SerializedName

data class OPAbData(
    @SerializedName("blankFlow") val blankFlow: Int,
    @SerializedName("experiment") val experiment: List<Experiment>,
    @SerializedName("layer") val layer: List<Layer>,
    @SerializedName("param") val params: List<Param>,
    @SerializedName("positiveFlow") val positiveFlow: Int,
    @SerializedName("version") val version: Int
) {
    /**
     * These properties return the same list references as readLayers and readExperiments.
     */
    val layers: List<Layer> get() = layer
    val experiments: List<Experiment> get() = experiment

    fun readLayers(): List<Layer> = layer
    fun readParams(): List<Param> = params
    fun readExperiments(): List<Experiment> = experiment
    fun readBlankFlow(): Int = blankFlow
    fun readPositiveFlow(): Int = positiveFlow
}
