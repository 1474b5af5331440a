/*
 * Models an experiment-config response that Gson reads from the adData, etag, msg and code keys.
 */
package app.abtest

import com.google.gson.annotations.SerializedName

data class AbConfigResult(
    @SerializedName("adData")
    val adData: ExperimentConfig?,
    @SerializedName("etag")
    val etag: String = "",
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("code")
    val code: Int = -1
) {
    /**
     * Accepts code first and data third, then reorders them for the primary constructor.
     */
    constructor(code: Int, message: String, data: ExperimentConfig?, etag: String) : this(data, etag, message, code)

    val adDataCopy: ExperimentConfig? get() = adData
}
