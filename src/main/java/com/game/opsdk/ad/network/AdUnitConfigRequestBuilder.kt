package com.game.opsdk.ad.network

/**
 * AdUnitConfigRequest构建器
 */
data class AdUnitConfigRequestBuilder(
    val sdkKey: String,
    val reqId: String,
    val etag: String = "",
    val adRequestData: AdRequest
)
