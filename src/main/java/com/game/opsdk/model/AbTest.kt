/*
 * Gson model whose ab_debug JSON flag maps to abDebug.
 */
package com.game.opsdk.model

import com.google.gson.annotations.SerializedName

data class AbTest(
    @SerializedName("ab_debug")
    val abDebug: Boolean = false,
)
