/*
 * Plain value holding a reward's amount and label, with an optional type.
 */
package com.game.opsdk.ad.core

data class AdReward(
    val amount: Int,
    val label: String,
    val type: String? = null
)
