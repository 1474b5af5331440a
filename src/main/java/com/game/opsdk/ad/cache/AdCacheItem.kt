/*
 * Pairs a cached ad with its ids and timestamps. isValid only asks the ad whether it is ready, so
 * cacheTime and expireTime play no part in it.
 */
package com.game.opsdk.ad.cache

import com.game.opsdk.ad.base.BaseDataAd

/**
 * 广告缓存项数据类
 */
data class AdCacheItem(
    val ad: BaseDataAd,
    val cacheTime: Long = System.currentTimeMillis(),
    val expireTime: Long = 0,
    val adUnitId: String,
    val zoneId: String,
    val networkType: String,
    val adType: String
) {
    fun isValid(sendEvent: Boolean = false, position: String? = null, adShowId: String? = null): Boolean {
        return ad.isAdReady(sendEvent, position, adShowId)
    }
}
