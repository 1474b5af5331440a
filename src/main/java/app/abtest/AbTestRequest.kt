/*
 * Wraps an optional product id sent as the productId JSON field.
 */
package app.abtest

import com.google.gson.annotations.SerializedName

data class AbTestRequest(
    @SerializedName("productId")
    val productId: String? = null
)
