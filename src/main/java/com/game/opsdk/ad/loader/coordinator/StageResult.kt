package com.game.opsdk.ad.loader.coordinator

import com.game.opsdk.ad.core.AdError

/**
 * 阶段加载结果
 */
data class StageResult(
    val zoneId: String,
    val success: Boolean,
    val error: AdError? = null
)
