/*
 * Holds process-wide ad state in a singleton: mutable channelName and isTest flags, builders for
 * per-ad-unit storage keys, and the config cache lifetime, which follows isTest at each call.
 */
package com.game.opsdk.ad.config

import com.game.opsdk.utils.log.OpLogUtil

/**
 * 广告全局数据
 */
object AdGlobalData {

    var channelName: String = ""

    /**
     * 是否为测试模式（测试模式下缓存时间为 3 分钟）
     */
    var isTest: Boolean = false

    /**
     * 缓存过期时间（毫秒）
     */
    const val CACHE_EXPIRE_TIME_MS: Long = 30 * 60 * 1000L // 30分钟

    /**
     * 测试模式下的缓存过期时间（毫秒）
     */
    const val TEST_CACHE_EXPIRE_TIME_MS: Long = 3 * 60 * 1000L // 3分钟

    /**
     * 获取广告配置本地存储key
     */
    fun getAdConfigKey(adUnitId: String): String {
        return "ad_unit_config_$adUnitId"
    }

    /**
     * 获取ETag本地存储key
     */
    fun getEtagKey(adUnitId: String): String {
        return "ad_unit_etag_$adUnitId"
    }

    /**
     * 获取缓存时间本地存储key
     */
    fun getCacheTimeKey(adUnitId: String): String {
        return "ad_unit_cache_time_${adUnitId}"
    }

    const val SAMPLE_NUMBER_DATE_KEY: String = "ad_sample_number_date"

    const val SAMPLE_NUMBER_KEY: String = "ad_sample_number"

    /**
     * 获取广告展示次数key
     */
    fun getShowCountKey(adUnitId: String, date: String): String {
        // Keys combine ID and date, e.g. "u1" and "d" give "ad_show_count_u1_d", so each day's
        // count is stored separately.
        return "ad_show_count_" + adUnitId + "_" + date
    }


    /**
     * 获取ecpm本地存储key
     */
    fun getEcpmKey(adUnitId: String): String {
        return "ad_ecpm_$adUnitId"
    }

    /**
     * 广告配置的最终缓存时间
     * isTest=true 返回 3 分钟，isTest=false 返回 30 分钟
     */
    fun getCacheTime(): Long {
        // isTest is read on every call, so changing it affects the next cache check: 180000 ms in
        // test mode, 1800000 ms otherwise.
        return if (AdGlobalData.isTest) {
            OpLogUtil.d("OPAdLog", "测试模式，缓存时间设置为 3 分钟")
            TEST_CACHE_EXPIRE_TIME_MS
        } else {
            OpLogUtil.d("OPAdLog", "正式模式，缓存时间设置为 30 分钟")
            CACHE_EXPIRE_TIME_MS
        }
    }

}
