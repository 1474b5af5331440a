/*
 * Carries the product id and timestamp passed to AbConfigApi's requests.
 */
package com.game.sdk.abmodule.network

data class AbUnitConfigRequestBuilder(
    @JvmField val timestamp: Long,
    @JvmField val productId: String,
)
