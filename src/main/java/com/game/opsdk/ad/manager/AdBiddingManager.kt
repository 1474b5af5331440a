/*
 * Shows the cached ad with the highest ecpmValue for one ad unit and type, and gradually evicts
 * cached ads that keep losing that auction. failureCounters is the only state in the object:
 * recordBiddingFailure adds to it and clearFailureCount removes from it. showAdWithBidding works
 * in order: it reads the cache and picks a winner, then counts each loser. Next it applies the
 * show-count limit, marks the winner as showing and pauses the auto-request timer. Then it shows
 * the winner; if showing fails, it resumes the timer and drops the winner from the cache. Whenever
 * the bidding path cannot go on, the caller's fallbackShow decides the result.
 */
package com.game.opsdk.ad.manager

import android.app.Activity
import com.game.opsdk.ad.base.BaseInterstitialAd
import com.game.opsdk.ad.base.BaseRewardAd
import com.game.opsdk.ad.cache.AdCacheManager
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.model.AdNetWorkSourceType
import com.game.opsdk.utils.log.OpLogUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * 广告竞价管理器
 *
 * 负责从多个渠道的缓存广告中选择最高eCPM的广告进行展示
 */
object AdBiddingManager {

    /**
     * 竞价失败计数器
     * Key: "adUnitId_adType_zoneId_platform"
     * Value: 竞价失败次数
     */
    private val failureCounters = ConcurrentHashMap<String, AtomicInteger>()

    /**
     * 生成竞价失败计数的 Key
     *
     * @param adUnitId 广告位ID
     * @param adType 广告类型
     * @param zoneId zoneId
     * @param platform 平台标识
     * @return 失败计数的 Key
     */
    private fun getFailureKey(adUnitId: String, adType: AdType, zoneId: String?, platform: String?): String {
        // String templates write a null zoneId or platform as the text "null". For example, unit
        // "u1", REWARDED, zone null and platform "2" give "u1_REWARDED_null_2". Because of this,
        // every null zone for the same unit, type and platform shares one counter.
        return "$adUnitId${'_'}${adType.name}${'_'}$zoneId${'_'}$platform"
    }

    /**
     * 记录竞价失败次数
     *
     * @param adUnitId 广告位ID
     * @param adType 广告类型
     * @param zoneId zoneId
     * @param platform 平台标识
     * @return 当前失败次数（累加后）
     */
    private fun recordBiddingFailure(adUnitId: String, adType: AdType, zoneId: String?, platform: String?): Int {
        val key = getFailureKey(adUnitId, adType, zoneId, platform)
        // Kotlin's ConcurrentMap.getOrPut never replaces an existing entry. Concurrent losers with
        // the same key therefore increment the same AtomicInteger.
        val counter = failureCounters.getOrPut(key) { AtomicInteger(0) }
        // incrementAndGet returns the value after the increment, so the first loss for a key
        // reports 1.
        val count = counter.incrementAndGet()
        OpLogUtil.d("OPAdLog", "竞价失败计数: $key, 当前失败次数=$count")
        return count
    }

    /**
     * 清除竞价失败计数
     *
     * @param adUnitId 广告位ID
     * @param adType 广告类型
     * @param zoneId zoneId
     * @param platform 平台标识
     */
    private fun clearFailureCount(adUnitId: String, adType: AdType, zoneId: String?, platform: String?) {
        val key = getFailureKey(adUnitId, adType, zoneId, platform)
        // Removing the entry, rather than setting it to zero, lets the next loss start again from
        // 1 through getOrPut.
        failureCounters.remove(key)
        OpLogUtil.d("OPAdLog", "清除失败计数: $key")
    }

    /**
     * 从多个渠道的缓存广告中选择最高eCPM的广告进行展示
     *
     * @param adType 广告类型
     * @param activity Activity实例
     * @param adUnitId 广告位ID
     * @param adShowId 展示标识（可选）
     * @param position 展示位置（可选）
     * @param fallbackShow 回退逻辑（原有展示逻辑），返回是否展示成功
     * @return 是否成功展示
     */
    fun showAdWithBidding(
        adType: AdType,
        activity: Activity,
        adUnitId: String,
        adShowId: String? = null,
        position: String? = null,
        fallbackShow: () -> Boolean
    ): Boolean {
        // 1. 获取所有渠道的缓存广告
        val allCachedAds = AdCacheManager.getAllValidCachedAds(adUnitId, adType)

        // 如果没有缓存广告，尝试一次加载并回退到原有逻辑
        if (allCachedAds.isEmpty()) {
            // reloadAd is started but not waited for. This call returns whatever fallbackShow
            // returns.
            OpLogUtil.d(
                "OPAdBidding",
                "未找到缓存广告 : $adType, $adUnitId，触发一次加载"
            )
            // 触发一次广告加载
            AdManager.reloadAd(adType, activity, adUnitId)
            // 回退到原有逻辑
            return fallbackShow()
        }

        OpLogUtil.d(
            "OPAdBidding",
            "找到 ${allCachedAds.size} 个缓存广告: $adType, $adUnitId，选择最高 eCPM"
        )

        // 2. 选择最高eCPM的广告
        val bestAd = allCachedAds.maxByOrNull { it.ad.ecpmValue }
        // maxByOrNull keeps the first entry with the largest ecpmValue. If two ads tie on eCPM,
        // the one earlier in getAllValidCachedAds's list wins and the other is counted as a loser.
        if (bestAd == null) {
            OpLogUtil.e(
                "OPAdBidding",
                "从缓存广告中选择获胜广告失败"
            )
            return fallbackShow()
        }

        val winningEcpm = bestAd.ad.ecpmValue
        val winningPlatform = bestAd.networkType
        OpLogUtil.d(
            "OPAdBidding",
            "已选择获胜广告: networkType=$winningPlatform, eCPM=$winningEcpm"
        )

        // 4. 记录其他广告的竞价失败次数并清理缓存
        allCachedAds.forEach { cachedAd ->
            if (cachedAd != bestAd) {
                // Losers are found by equality with bestAd, so any entry that is not equal to the
                // winner is counted.
                val ecpm = cachedAd.ad.ecpmValue
                val platformType = AdNetWorkSourceType.fromValue(cachedAd.networkType)
                // A loser whose networkType has no AdNetWorkSourceType is not counted. It stays in
                // the cache untouched.
                if (platformType == null) {
                    OpLogUtil.w(
                        "OPAdBidding",
                        "无效的网络类型: ${cachedAd.networkType}"
                    )
                    return@forEach
                }

                // Losses are counted per zoneId and networkType. A loser losing on three separate
                // calls gets counts 1, 2 and 3, and the third call evicts it.
                val failureCount = recordBiddingFailure(adUnitId, adType, cachedAd.zoneId, cachedAd.networkType)
                OpLogUtil.d(
                    "OPAdBidding",
                    "竞价失败广告: networkType=${cachedAd.networkType}, eCPM=$ecpm, 失败次数=$failureCount/3"
                )

                // 如果失败次数达到3次，清理缓存
                if (failureCount >= 3) {
                    OpLogUtil.d(
                        "OPAdBidding",
                        "竞价失败次数达到3次，清理缓存: networkType=${cachedAd.networkType}, zoneId=${cachedAd.zoneId}"
                    )
                    // Removal is keyed by unit, type and platform, not by zoneId. The counter just
                    // above, however, is per zone. After removal the counter is cleared, so a
                    // later cached ad for the same key starts from zero.
                    AdCacheManager.removeCache(adUnitId, adType, platformType)
                    // 清除失败计数
                    clearFailureCount(adUnitId, adType, cachedAd.zoneId, cachedAd.networkType)
                } else {
                    OpLogUtil.d(
                        "OPAdBidding",
                        "竞价失败次数未达到3次，保留缓存: networkType=${cachedAd.networkType}, zoneId=${cachedAd.zoneId}, 失败次数=$failureCount"
                    )
                }
            }
        }

        // 5. 应用广告可用性过滤
        bestAd.ad.adData?.let { adData ->
            // 更新 adShowId（如果提供）
            if (!adShowId.isNullOrEmpty()) {
                // These fields are written into the winner's adData before the limit check. They
                // stay set even if the check then sends control to fallbackShow.
                adData.adShowId = adShowId
            }

            // 设置 position（如果提供）
            if (!position.isNullOrEmpty()) {
                adData.position = position
            }

            // 检查展示次数限制（使用 reqMaxT）
            val maxShowCount = adData.adUnitConfigs.reqMaxT
            // The limit comes from reqMaxT. If canShowAd refuses, the method returns before
            // markAsShowing and pauseAutoRequest. The losers have already been counted and
            // possibly evicted by then. If adData is null, the check is skipped and the winner
            // goes on to be shown.
            if (!com.game.opsdk.ad.manager.AdShowCountManager.canShowAd(adUnitId, maxShowCount)) {
                OpLogUtil.w(
                    "OPAdBidding",
                    "广告已达到最大展示次数限制: adUnitId=$adUnitId, maxShowCount=$maxShowCount"
                )
                return fallbackShow()
            }
        }

        // 3. 展示次数检查通过后，立即标记当前展示的广告为正在展示，防止定时器触发加载
        bestAd.ad.markAsShowing()
        // Marking the winner and pausing the timer happen before the show attempt. This keeps a
        // timer-driven load from starting while the ad is on screen.
        // WaterfallFailureTracker.recordSuccess is also called before the show outcome is known.
        OpLogUtil.d(
            "OPAdBidding",
            "已标记获胜广告为正在展示，防止自动加载触发"
        )

        // 立即暂停当前广告单元的定时器，防止显示过程中触发加载
        com.game.opsdk.ad.dispatcher.AdAutoRequestScheduler.pauseAutoRequest(adUnitId, adType)

        // 6. 记录成功展示
        com.game.opsdk.ad.waterfall.WaterfallFailureTracker.recordSuccess(adUnitId)

        // 7. 展示最高eCPM的广告
        var showSuccess = false
        // A REWARDED or INTERSTITIAL winner is shown only if it casts to the matching base class
        // and isAdReady is true. Its zoneId is passed to show. BANNER ignores the winner and uses
        // fallbackShow's result. Any other type leaves showSuccess false.
        when (adType) {
            AdType.REWARDED -> {
                val rewardAd = bestAd.ad as? BaseRewardAd
                if (rewardAd != null && rewardAd.isAdReady()) {
                    // 传递 zoneId 以便正确移除缓存
                    rewardAd.show(activity, bestAd.zoneId)
                    showSuccess = true
                } else {
                    OpLogUtil.e(
                        "OPAdBidding",
                        "获胜的激励视频广告未准备好"
                    )
                }
            }

            AdType.INTERSTITIAL -> {
                val interstitialAd = bestAd.ad as? BaseInterstitialAd
                if (interstitialAd != null && interstitialAd.isAdReady()) {
                    // 传递 zoneId 以便正确移除缓存
                    interstitialAd.show(activity, bestAd.zoneId)
                    showSuccess = true
                } else {
                    OpLogUtil.e(
                        "OPAdBidding",
                        "获胜的插屏广告未准备好"
                    )
                }
            }

            AdType.BANNER -> {
                // 横幅广告暂时使用原有逻辑
                OpLogUtil.w(
                    "OPAdBidding",
                    "横幅广告竞价未完全实现，使用回退逻辑"
                )
                showSuccess = fallbackShow()
            }

            else -> {
                OpLogUtil.w(
                    "OPAdBidding",
                    "不支持的广告类型用于竞价: $adType"
                )
            }
        }

        // 如果展示失败，恢复定时器并清理缓存（方便后面再加载）
        if (!showSuccess) {
            // Reached when the winner was not shown, and also when a banner fallback returns
            // false. In both cases the winner is removed from the cache below.
            OpLogUtil.w(
                "OPAdBidding",
                "广告播放失败，恢复定时器并从缓存中移除: adUnitId=$adUnitId, zoneId=${bestAd.zoneId}"
            )

            // 恢复定时器自动加载
            bestAd.ad.adData?.let { adData ->
                val reqAutoT = adData.adUnitConfigs.reqAutoT
                // If reqAutoT is zero or negative, or adData is null, the timer paused above stays
                // paused.
                if (reqAutoT > 0) {
                    OpLogUtil.d(
                        "OPAdBidding",
                        "恢复定时器自动加载: adUnitId=$adUnitId, reqAutoT=$reqAutoT"
                    )
                    // 使用 resumeAutoRequest 恢复暂停的定时器
                    com.game.opsdk.ad.dispatcher.AdAutoRequestScheduler.resumeAutoRequest(
                        adUnitId = adUnitId,
                        adType = adType,
                        adData = adData,
                        reqAutoT = reqAutoT,
                        onAutoRequest = { adData, adType ->
                            // 检查是否有广告正在展示，如果没有则加载
                            if (!AdCacheManager.isAdShowing(adData.adUnitId, adType)) {
                                OpLogUtil.d(
                                    "OPAdBidding",
                                    "自动请求广告: adUnitId=${adData.adUnitId}, adType=$adType"
                                )
                                // 使用 AdLifecycleManager 获取当前 Activity
                                val currentActivity = com.game.opsdk.ad.manager.AdLifecycleManager.getCurrentActivity()
                                // In this callback, adData and adType are the lambda's own
                                // parameters, not the outer ones. It reloads only when no ad for
                                // that unit and type is showing and AdLifecycleManager has a
                                // current Activity. Otherwise it only logs.
                                if (currentActivity != null) {
                                    AdManager.reloadAd(adType, currentActivity, adData.adUnitId)
                                } else {
                                    OpLogUtil.w(
                                        "OPAdBidding",
                                        "当前无可用 Activity，跳过自动请求: ${adData.adUnitId}"
                                    )
                                }
                            } else {
                                OpLogUtil.d(
                                    "OPAdBidding",
                                    "广告正在展示中，跳过自动请求: adUnitId=${adData.adUnitId}, adType=$adType"
                                )
                            }
                        }
                    )
                }
            }

            // 清理缓存（不需要调用回调）
            val platformType = AdNetWorkSourceType.fromValue(bestAd.networkType)
            // If networkType does not map to a platform, the failed winner stays in the cache and
            // may be picked again on the next call.
            if (platformType != null) {
                OpLogUtil.d(
                    "OPAdBidding",
                    "从缓存中移除未准备好的广告: adUnitId=$adUnitId, zoneId=${bestAd.zoneId}, networkType=$platformType"
                )
                AdCacheManager.removeCache(adUnitId, adType, platformType)
            } else {
                OpLogUtil.w(
                    "OPAdBidding",
                    "无效的网络类型，无法移除缓存: ${bestAd.networkType}"
                )
            }
        }

        // true means show was called on a ready ad, or that the banner fallback reported success.
        // It does not report what happens after show returns.
        return showSuccess
    }
}
