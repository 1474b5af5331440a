package com.game.opsdk.ad.model

/**
 * 广告配置结果（包含数据和 ETag）
 */
data class AdConfigResult(
    val adData: OPAdData?,
    val etag: String?
)
