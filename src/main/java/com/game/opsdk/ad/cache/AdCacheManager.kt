/*
 * Holds loaded ads in two maps keyed by zoneId, one for MEDIATION and one for NON_BIDDER sources.
 * A side index from adUnitId to its set of zoneIds lets callers look up, check or remove ads by ad
 * unit. cacheAd files an ad by its concrete class and network type, evicting entries when a map
 * reaches 50. The getters, has-checks and removals read the index first and then compare the
 * stored adType name. removeCacheByAd destroys the given ad, drops it from whichever map holds it,
 * and 200 ms later on the main thread either starts a close-triggered load or resumes the timed
 * auto request, while two flag maps track close-triggered and external loads so other code can
 * avoid duplicate requests.
 */
package com.game.opsdk.ad.cache

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.game.opsdk.ad.base.BaseBannerAd
import com.game.opsdk.ad.base.BaseDataAd
import com.game.opsdk.ad.base.BaseInterstitialAd
import com.game.opsdk.ad.base.BaseRewardAd
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.dispatcher.AdAutoRequestScheduler
import com.game.opsdk.ad.manager.AdLifecycleManager
import com.game.opsdk.ad.manager.AdManager
import com.game.opsdk.ad.model.AdNetWorkSourceType
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.util.AdRequestBuilder
import com.game.opsdk.utils.log.OpLogUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * 广告缓存管理器（支持按广告位类型区分 + zoneId 作为 key）
 *
 * 功能：
 * 1. 使用 zoneId 作为缓存的 key
 * 2. 支持按广告位类型（MEDIATION/NON_BIDDER）区分缓存，优先使用 MEDIATION
 * 3. 支持过期清理和缓存大小限制
 * 4. 支持缓存有效性检查
 * 5. 支持 adUnitId 到 zoneId 的映射查询
 */
object AdCacheManager {

  /**
   * Both maps are keyed by zoneId alone, so the ad type is kept inside each item and every typed
   * lookup compares it. The same zoneId can sit in both maps at once.
   */
  private val mediationCache = ConcurrentHashMap<String, AdCacheItem>()
  private val nonBidderCache = ConcurrentHashMap<String, AdCacheItem>()

  // zoneId 映射：adUnitId -> Set<zoneId>（一个 adUnitId 可能对应多个 zoneId）
  private val adUnitIdToZoneIds = ConcurrentHashMap<String, MutableSet<String>>()

  // 记录正在执行关闭后自动加载的广告位（防止多次触发）
  private val autoLoadingAfterClose = ConcurrentHashMap<String, Boolean>()

  // 正在进行外部加载的请求
  // key: zoneId_adType
  private val externalRequests = ConcurrentHashMap<String, Boolean>()

  // 缓存大小限制
  private const val MAX_MEDIATION_CACHE_SIZE = 50
  /**
   * These limits are checked only in cacheAd, before the put, so a full map is first purged of
   * invalid items and then loses at most one more entry.
   */
  private const val MAX_NON_BIDDER_CACHE_SIZE = 50

  /**
   * Builds the flag key for the close-reload map. For example, adUnitId "unitA" with
   * AdType.REWARDED gives "unitA_REWARDED".
   */
  private fun getCacheKey(adUnitId: String, adType: AdType): String {
    return "${adUnitId}_${adType.name}"
  }

  /**
   * 根据 adUnitId 获取所有相关的 zoneId（返回副本）
   */
  private fun getZoneIdsByAdUnitId(adUnitId: String): Set<String> {
    // Returns a copy, so callers can remove zones from the live set through
    // removeZoneIdFromAdUnitId while looping over the result. An unknown adUnitId gives an empty
    // set, and the copy keeps the set's insertion order.
    return adUnitIdToZoneIds[adUnitId]?.toSet() ?: emptySet()
  }

  /**
   * 添加 zoneId 到 adUnitId 的映射
   */
  private fun addZoneIdToAdUnitId(adUnitId: String, zoneId: String) {
    // getOrPut creates the set for the first zoneId of an adUnitId. Adding a zoneId that is
    // already present leaves the set unchanged.
    adUnitIdToZoneIds.getOrPut(adUnitId) { mutableSetOf() }.add(zoneId)
  }

  /**
   * 移除 zoneId 从 adUnitId 的映射
   */
  private fun removeZoneIdFromAdUnitId(adUnitId: String, zoneId: String) {
    // When the last zoneId is removed, the adUnitId key is dropped as well, so units with no zones
    // left vanish from the index and from the mapping size in getCacheStats.
    adUnitIdToZoneIds[adUnitId]?.remove(zoneId)
    // 如果映射为空，清理整个映射
    if (adUnitIdToZoneIds[adUnitId]?.isEmpty() == true) {
      adUnitIdToZoneIds.remove(adUnitId)
    }
  }

  /**
   * 缓存广告（使用 zoneId 作为 key）
   */
  fun cacheAd(
    ad: BaseDataAd,
    adData: OPAdData,
    networkType: AdNetWorkSourceType
  ) {
    // The ad type is derived from the ad's class and stored as its enum name. Any other BaseDataAd
    // subclass is logged and not cached.
    val adType = when (ad) {
      is BaseRewardAd -> AdType.REWARDED
      is BaseInterstitialAd -> AdType.INTERSTITIAL
      is BaseBannerAd -> AdType.BANNER
      else -> {
        OpLogUtil.w("OPAdLog", "未知的广告类型: ${ad.javaClass.name}")
        return
      }
    }

    // 从 ad.zoneId 获取 zoneId（所有广告都应该有 zoneId）
    val zoneId = ad.zoneId
    // The zoneId becomes the map key, so an ad with an empty zoneId is rejected before anything is
    // stored.
    if (zoneId.isEmpty()) {
      OpLogUtil.w("OPAdLog", "zoneId 为空，无法缓存广告")
      return
    }

    // expireTime is passed as 0L. Whether an item counts as valid is decided by
    // AdCacheItem.isValid, not here.
    val expiryTime = 0L // 不设置过期时间

    // The item takes adUnitId from adData but zoneId from the ad, so later removals can fix the
    // index from the item alone.
    val cacheItem = AdCacheItem(
      ad = ad,
      cacheTime = System.currentTimeMillis(),
      expireTime = expiryTime,
      adUnitId = adData.adUnitId,
      zoneId = zoneId,
      networkType = networkType.value,
      adType = adType.name
    )

    // 根据广告位类型存储到对应的缓存
    when (networkType) {
      AdNetWorkSourceType.MEDIATION -> {
        val cache = mediationCache
        // At the limit, invalid items are purged first, and an entry is dropped only if the map is
        // still full after that.
        if (cache.size >= MAX_MEDIATION_CACHE_SIZE) {
          cleanupExpiredCache(cache, AdNetWorkSourceType.MEDIATION)
          if (cache.size >= MAX_MEDIATION_CACHE_SIZE) {
            // The dropped entry is the first key in ConcurrentHashMap's iteration order, which
            // follows hashing rather than insertion time.
            cache.keys.firstOrNull()?.let { oldestKey ->
              val oldItem = cache.remove(oldestKey)
              oldItem?.ad?.destroy()
              val oldAdUnitId = oldItem?.adUnitId ?: ""
              // The evicted ad is destroyed and its zoneId is removed from its own adUnitId's set,
              // which may belong to a different unit than the ad being cached.
              removeZoneIdFromAdUnitId(oldAdUnitId, oldestKey)
              OpLogUtil.w("OPAdLog", "MEDIATION 缓存已满，移除最旧缓存: zoneId=$oldestKey")
            }
          }
        }
        // A put under an existing zoneId replaces that item, and the index add below is
        // idempotent.
        cache[zoneId] = cacheItem

        // 维护 adUnitId -> zoneId 的映射
        addZoneIdToAdUnitId(adData.adUnitId, zoneId)
        OpLogUtil.d("OPAdLog", "已缓存 MEDIATION 广告: zoneId=$zoneId, adUnitId=${adData.adUnitId}, 缓存大小=${cache.size}")
      }

      AdNetWorkSourceType.NON_BIDDER -> {
        val cache = nonBidderCache
        // Runs the same eviction steps as the MEDIATION branch, against the NON_BIDDER map and its
        // limit.
        if (cache.size >= MAX_NON_BIDDER_CACHE_SIZE) {
          cleanupExpiredCache(cache, AdNetWorkSourceType.NON_BIDDER)
          if (cache.size >= MAX_NON_BIDDER_CACHE_SIZE) {
            cache.keys.firstOrNull()?.let { oldestKey ->
              val oldItem = cache.remove(oldestKey)
              oldItem?.ad?.destroy()
              val oldAdUnitId = oldItem?.adUnitId ?: ""
              removeZoneIdFromAdUnitId(oldAdUnitId, oldestKey)
              OpLogUtil.w("OPAdLog", "NON_BIDDER 缓存已满，移除最旧缓存: zoneId=$oldestKey")
            }
          }
        }
        cache[zoneId] = cacheItem

        // 维护 adUnitId -> zoneId 的映射
        addZoneIdToAdUnitId(adData.adUnitId, zoneId)
        OpLogUtil.d("OPAdLog", "已缓存 NON_BIDDER 广告: zoneId=$zoneId, adUnitId=${adData.adUnitId}, 缓存大小=${cache.size}")
      }

      else -> {
        // For any other source type the ad is neither stored nor indexed.
        OpLogUtil.w("OPAdLog", "未知的网络类型: $networkType, 不进行缓存")
      }
    }
  }

  /**
   * 清理过期缓存（根据广告位类型分开清理）
   */
  private fun cleanupExpiredCache(cache: ConcurrentHashMap<String, AdCacheItem>, networkType: AdNetWorkSourceType) {
    // Keys are collected in one pass and removed in a second, so the scan and the removals stay
    // separate.
    val expiredKeys = mutableListOf<String>()

    cache.forEach { (key, item) ->
      if (!item.isValid()) {
        expiredKeys.add(key)
      }
    }

    expiredKeys.forEach { key ->
      val item = cache.remove(key)
      // For each invalid item the ad is destroyed and its zoneId is dropped from its adUnitId's
      // set. The map key is the zoneId, which is why key is reused as zoneId.
      item?.ad?.destroy()
      // 清理 zoneId 映射
      val zoneId = key
      val adUnitId = item?.adUnitId ?: ""
      removeZoneIdFromAdUnitId(adUnitId, zoneId)
      OpLogUtil.d("OPAdLog", "清理过期缓存: zoneId=$zoneId, networkType=$networkType")
    }
  }

  /**
   * 清理所有过期缓存
   */
  fun cleanupExpiredCaches() {
    // Purges both maps regardless of their size, unlike the purge inside cacheAd, which runs only
    // at the limit.
    cleanupExpiredCache(mediationCache, AdNetWorkSourceType.MEDIATION)
    cleanupExpiredCache(nonBidderCache, AdNetWorkSourceType.NON_BIDDER)
    OpLogUtil.d("OPAdLog", "清理过期缓存完成: MEDIATION=${mediationCache.size}, NON_BIDDER=${nonBidderCache.size}")
  }

  /**
   * 获取缓存的广告（根据广告位类型区分，支持 adUnitId 多 zoneId）
   */
  fun getCachedAd(adUnitId: String, adType: AdType, networkType: AdNetWorkSourceType): BaseDataAd? {
    // 先尝试根据 adUnitId 查找所有相关的 zoneId
    val zoneIds = getZoneIdsByAdUnitId(adUnitId)
    // With no indexed zoneIds for the unit, the maps are not consulted at all. getCachedAdByZoneId
    // is the path that skips the index.
    if (zoneIds.isEmpty()) {
      OpLogUtil.d("OPAdLog", "未找到 adUnitId=$adUnitId 相关的 zoneId")
      return null
    }

    // 根据广告位类型获取对应的缓存
    val cache = when (networkType) {
      // Any network type other than these two makes the method return null.
      AdNetWorkSourceType.MEDIATION -> mediationCache
      AdNetWorkSourceType.NON_BIDDER -> nonBidderCache
      else -> null
    } ?: return null

    // 遍历所有相关的 zoneId，找到匹配的缓存
    for (zoneId in zoneIds) {
      val item = cache[zoneId]
      if (item != null && item.adType == adType.name) {
        // 检查有效性
        if (!item.isValid()) {
          OpLogUtil.d("OPAdLog", "缓存的广告已过期或无效: zoneId=$zoneId, 正在从缓存中移除")
          // An invalid match is destroyed, removed and de-indexed, then the loop moves on to the
          // next zone. A destroy failure is only logged, so removal still happens.
          try {
            item.ad.destroy()
          } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "销毁过期广告时出错: zoneId=$zoneId", e)
          }
          cache.remove(zoneId)
          removeZoneIdFromAdUnitId(adUnitId, zoneId)
          continue
        }

        OpLogUtil.d("OPAdLog", "找到有效的缓存广告: zoneId=$zoneId, adUnitId=$adUnitId, 网络类型=$networkType")
        return item.ad
      }
    }

    OpLogUtil.d("OPAdLog", "未找到有效的缓存广告: adUnitId=$adUnitId, adType=$adType, 网络类型=$networkType")
    return null
  }

  /**
   * 根据 zoneId 直接获取缓存的广告
   */
  fun getCachedAdByZoneId(zoneId: String, adType: AdType, networkType: AdNetWorkSourceType): BaseDataAd? {
    // 根据广告位类型获取对应的缓存
    val cache = when (networkType) {
      AdNetWorkSourceType.MEDIATION -> mediationCache
      AdNetWorkSourceType.NON_BIDDER -> nonBidderCache
      else -> null
    } ?: return null

    // Checks this one zoneId only. An invalid match is destroyed and removed from the map, and
    // this path does not touch the adUnitId index.
    val item = cache[zoneId]
    if (item != null && item.adType == adType.name) {
      // 检查有效性
      if (!item.isValid()) {
        OpLogUtil.d("OPAdLog", "缓存的广告已过期或无效: zoneId=$zoneId, 正在从缓存中移除")
        try {
          item.ad.destroy()
        } catch (e: Exception) {
          OpLogUtil.e("OPAdLog", "销毁过期广告时出错: zoneId=$zoneId", e)
        }
        cache.remove(zoneId)
        return null
      }

      OpLogUtil.d("OPAdLog", "找到有效的缓存广告: zoneId=$zoneId, 网络类型=$networkType")
      return item.ad
    }

    OpLogUtil.d("OPAdLog", "未找到有效的缓存广告: zoneId=$zoneId, adType=$adType, 网络类型=$networkType")
    return null
  }

  /**
   * 移除缓存（根据广告位类型区分，支持 adUnitId）
   */
  fun removeCache(adUnitId: String, adType: AdType, networkType: AdNetWorkSourceType) {
    // 先尝试根据 adUnitId 查找所有相关的 zoneId
    val zoneIds = getZoneIdsByAdUnitId(adUnitId)
    // With no indexed zones for the unit there is nothing to remove, and the maps are not read.
    if (zoneIds.isEmpty()) {
      OpLogUtil.d("OPAdLog", "未找到 adUnitId=$adUnitId 相关的 zoneId")
      return
    }

    // 根据广告位类型获取对应的缓存
    val cache = when (networkType) {
      AdNetWorkSourceType.MEDIATION -> mediationCache
      AdNetWorkSourceType.NON_BIDDER -> nonBidderCache
      else -> null
    } ?: return

    // 遍历所有相关的 zoneId，找到并移除匹配的缓存
    for (zoneId in zoneIds) {
      val item = cache[zoneId]
      if (item != null && item.adType == adType.name) {
        try {
          item.ad.destroy()
        } catch (e: Exception) {
          OpLogUtil.e("OPAdLog", "销毁广告时出错: zoneId=$zoneId", e)
        }
        cache.remove(zoneId)
        removeZoneIdFromAdUnitId(adUnitId, zoneId)
        OpLogUtil.d("OPAdLog", "已移除缓存: zoneId=$zoneId, adUnitId=$adUnitId, 网络类型=$networkType")
        return
      }
    }

    OpLogUtil.d("OPAdLog", "未找到要移除的缓存: adUnitId=$adUnitId, adType=$adType, 网络类型=$networkType")
  }

  /**
   * 根据广告对象移除缓存并销毁广告，随后按需恢复自动加载
   */
  fun removeCacheByAd(ad: BaseDataAd) {
    // These values are read before destroy() runs below, so the delayed reload task uses the
    // values as they were at this moment.
    val adData = ad.adData
    val zoneId = ad.zoneId

    // 保存 reqAfterClose 和 reqAutoTime 参数，用于判断是否需要重启加载和决定如何处理
    val reqAfterClose = ad.reqAfterClose
    val reqAutoTime = ad.reqAutoTime

    // 确定广告类型
    val adType = when (ad) {
      is BaseRewardAd -> AdType.REWARDED
      is BaseInterstitialAd -> AdType.INTERSTITIAL
      is BaseBannerAd -> AdType.BANNER
      else -> null
    }

    // 获取 placementId，供后续日志和延迟任务使用
    val placementId = ad.placementId

    // 详细日志：记录移除开始
    val mediationCacheSize = mediationCache.size
    // The sizes are read only for the log line below.
    val nonBidderCacheSize = nonBidderCache.size
    OpLogUtil.d(
      "OPAdLoadCloseReload",
      "开始移除缓存广告: zoneId=$zoneId, placementId=$placementId, adType=$adType, MEDIATION缓存大小=$mediationCacheSize, NON_BIDDER缓存大小=$nonBidderCacheSize"
    )

    // These record whether and where the ad was found. They feed the logs and decide whether the
    // zoneId fallback runs.
    var foundInCache = false
    var foundKey: String? = null
    var foundCacheType: String? = null

    // 从 MEDIATION 缓存中移除（通过对象引用比较）
    val mediationIterator = mediationCache.entries.iterator()
    while (mediationIterator.hasNext()) {
      val entry = mediationIterator.next()
      if (entry.value.ad === ad) {
        foundInCache = true
        foundKey = entry.key
        val oldZoneId = entry.key
        val oldAdUnitId = entry.value.adUnitId
        mediationIterator.remove()
        removeZoneIdFromAdUnitId(oldAdUnitId, oldZoneId)
        foundCacheType = "MEDIATION"
        OpLogUtil.d(
          "OPAdLoadCloseReload",
          "已从 MEDIATION 缓存中移除广告: zoneId=$oldZoneId, adUnitId=$oldAdUnitId"
        )
        break
      }
    }

    // 从 NON_BIDDER 缓存中移除（如果 MEDIATION 中没找到）
    if (!foundInCache) {
      // This map is searched only when MEDIATION had no identity match, so the identity passes
      // remove at most one entry.
      val nonBidderIterator = nonBidderCache.entries.iterator()
      while (nonBidderIterator.hasNext()) {
        val entry = nonBidderIterator.next()
        if (entry.value.ad === ad) {
          foundInCache = true
          foundKey = entry.key
          val oldZoneId = entry.key
          val oldAdUnitId = entry.value.adUnitId
          nonBidderIterator.remove()
          removeZoneIdFromAdUnitId(oldAdUnitId, oldZoneId)
          foundCacheType = "NON_BIDDER"
          OpLogUtil.d(
            "OPAdLoadCloseReload",
            "已从 NON_BIDDER 缓存中移除广告: zoneId=$oldZoneId, adUnitId=$oldAdUnitId"
          )
          break
        }
      }
    }

    // 如果通过对象引用未找到，尝试通过 zoneId 查找
    if (!foundInCache && zoneId.isNotEmpty()) {
      OpLogUtil.d(
        "OPAdLoadCloseReload",
        "通过对象引用未找到，尝试通过 zoneId 查找: zoneId=$zoneId, savedAdType=$adType"
      )

      // 尝试从 MEDIATION 缓存中移除
      val mediationItem = mediationCache[zoneId]
      OpLogUtil.d(
        "OPAdLoadCloseReload",
        "MEDIATION 缓存查找结果: zoneId=$zoneId, mediationItem=${if (mediationItem != null) "存在" else "不存在"}, mediationItem.adType=${mediationItem?.adType}, savedAdType.name=${adType?.name}, 匹配=${mediationItem != null && adType != null && mediationItem.adType == adType.name}"
      )

      if (mediationItem != null && adType != null && mediationItem.adType == adType.name) {
        val oldAdUnitId = mediationItem.adUnitId
        mediationCache.remove(zoneId)
        removeZoneIdFromAdUnitId(oldAdUnitId, zoneId)
        foundCacheType = "MEDIATION (by zoneId)"
        foundInCache = true
        foundKey = zoneId
        OpLogUtil.d(
          "OPAdLoadCloseReload",
          "通过 zoneId 从 MEDIATION 缓存中移除广告: zoneId=$zoneId, adUnitId=$oldAdUnitId"
        )
      } else {
        // 尝试从 NON_BIDDER 缓存中移除
        val nonBidderItem = nonBidderCache[zoneId]
        OpLogUtil.d(
          "OPAdLoadCloseReload",
          "NON_BIDDER 缓存查找结果: zoneId=$zoneId, nonBidderItem=${if (nonBidderItem != null) "存在" else "不存在"}, nonBidderItem.adType=${nonBidderItem?.adType}, savedAdType.name=${adType?.name}, 匹配=${nonBidderItem != null && adType != null && nonBidderItem.adType == adType.name}"
        )

        if (nonBidderItem != null && adType != null && nonBidderItem.adType == adType.name) {
          val oldAdUnitId = nonBidderItem.adUnitId
          nonBidderCache.remove(zoneId)
          removeZoneIdFromAdUnitId(oldAdUnitId, zoneId)
          foundCacheType = "NON_BIDDER (by zoneId)"
          foundInCache = true
          foundKey = zoneId
          OpLogUtil.d(
            "OPAdLoadCloseReload",
            "通过 zoneId 从 NON_BIDDER 缓存中移除广告: zoneId=$zoneId, adUnitId=$oldAdUnitId"
          )
        } else {
          // 记录最终失败原因
          OpLogUtil.w(
            "OPAdLoadCloseReload",
            "通过 zoneId 未找到匹配的缓存: zoneId=$zoneId, MEDIATION缓存中的zoneId=[${mediationCache.keys.joinToString(", ")}], NON_BIDDER缓存中的zoneId=[${nonBidderCache.keys.joinToString(", ")}]"
          )
        }
      }
    }

    // 销毁广告对象，释放资源（即使缓存中没找到也要销毁）
    try {
      // The passed ad is destroyed whether or not it was found. Removed items are not destroyed
      // separately, since in the identity case they hold this same ad.
      ad.destroy()
      if (foundInCache) {
        OpLogUtil.d("OPAdLoadCloseReload", "已销毁广告: zoneId=${foundKey ?: zoneId}, 来源=$foundCacheType")
      } else {
        OpLogUtil.w(
          "OPAdLoadCloseReload",
          "未找到缓存但已销毁广告: zoneId=$zoneId, placementId=$placementId, 可能原因：1) 广告未成功缓存 2) 已被其他方法移除 3) 对象引用不匹配"
        )
      }
    } catch (e: Exception) {
      // If destroy throws, markShowed is still called so the ad is flagged as shown.
      OpLogUtil.e("OPAdLoadCloseReload", "销毁广告时出错: zoneId=${foundKey ?: zoneId}", e)
      // 即使销毁出错，也标记为已展示
      ad.markShowed()
    }

    // 如果缓存中未找到，但广告已销毁，仍然需要处理定时器重启和重新加载
    if (adData != null && adType != null) {
      // The reload step below needs non-null adData and a recognised ad type, and it runs even
      // when neither map held the ad.
      if (!foundInCache) {
        OpLogUtil.w("OPAdLoadCloseReload", "未找到缓存但继续执行定时器恢复逻辑: zoneId=$zoneId, placementId=$placementId")
      }

      // 在主线程延迟 200ms 执行
      val mainHandler = Handler(Looper.getMainLooper())
      // 捕获延迟执行所需的变量
      val currentReqAfterClose = reqAfterClose
      val currentAdType = adType
      val currentReqAutoTime = reqAutoTime
      val currentAdData = adData
      // reqAfterClose takes precedence: when it is true the close-triggered load runs and
      // reqAutoTime is ignored. Otherwise a positive reqAutoTime resumes the timer, and with
      // neither set nothing happens. Example: reqAfterClose false and reqAutoTime 30 lead to
      // resumeAutoRequestTimerAsync(…, 30).
      mainHandler.postDelayed({
        try {
          if (currentReqAfterClose) {
            // 关闭后自动加载下一个广告
            handleAutoLoadAfterCloseAsync(placementId, currentAdType, AdLifecycleManager.getCurrentActivity())
          } else if (currentReqAutoTime > 0) {
            // 恢复定时器自动加载
            resumeAutoRequestTimerAsync(placementId, currentAdType, currentAdData, currentReqAutoTime)
          }
        } catch (e: Exception) {
          // An exception inside the delayed task is logged here and does not reach the main
          // looper.
          OpLogUtil.e("OPAdLoadCloseReload", "异步处理定时器恢复逻辑时出错: placementId=$placementId", e)
        }
      }, 200L)
    }
  }

  /**
   * 处理关闭后自动加载下一个广告
   */
  private fun handleAutoLoadAfterCloseAsync(placementId: String, adType: AdType, activity: Activity?) {
    // 确保有可用的 Activity
    val useActivity = activity ?: AdLifecycleManager.getCurrentActivity()
    // If neither the given Activity nor the current one exists, no load starts and the flag is
    // never set.
    if (useActivity == null) {
      OpLogUtil.w("OPAdLoadCloseReload", "Activity 引用为空，无法在关闭后自动加载广告: $placementId")
      return
    }

    OpLogUtil.d("OPAdLoadCloseReload", "关闭后自动加载下一个广告: $placementId, adType=$adType")

    // 标记正在加载，防止多次触发
    markAutoLoadingAfterClose(placementId, adType)

    // 加载广告
    val loadRequest = AdRequestBuilder.buildLoadRequest(adType, useActivity, adUnitId = placementId)
    // placementId is used as the adUnitId, so the flag key and the load request share one id. The
    // flag is cleared in the load callback, or at once if no request could be built, so it stays
    // set only while a load is pending.
    if (loadRequest != null) {
      // 加载完成后清除标记
      AdManager.loadAd(loadRequest) { success ->
        clearAutoLoadingAfterClose(placementId, adType)
        OpLogUtil.d("OPAdLoadCloseReload", "关闭后自动加载完成: $placementId, 成功=$success")
      }
    } else {
      // 加载请求构建失败，清除标记
      clearAutoLoadingAfterClose(placementId, adType)
    }
  }

  /**
   * 恢复定时器自动请求
   */
  private fun resumeAutoRequestTimerAsync(placementId: String, adType: AdType, adData: OPAdData, reqAutoTime: Int) {
    // This guard repeats the caller's reqAutoTime > 0 check.
    if (reqAutoTime <= 0) return // 参数无效，直接返回

    OpLogUtil.d("OPAdLoadCloseReload", "恢复定时器自动加载: $placementId, reqAutoTime=$reqAutoTime")
    // The lambda passed to AdAutoRequestScheduler receives ad data and a type back. It skips the
    // request while an ad of that unit and type is showing, and otherwise reloads with whatever
    // Activity is current when it runs.
    AdAutoRequestScheduler.resumeAutoRequest(placementId, adType, adData, reqAutoTime) { capturedAdData, capturedAdType ->
      // 广告正在展示时跳过本次自动请求
      if (isAdShowing(capturedAdData.adUnitId, capturedAdType)) {
        OpLogUtil.d(
          "OPAdLoadCloseReload",
          "广告正在展示中，跳过自动请求: adUnitId=${capturedAdData.adUnitId}, adType=$capturedAdType"
        )
        return@resumeAutoRequest
      }

      OpLogUtil.d(
        "OPAdLoadCloseReload",
        "自动请求广告: adUnitId=${capturedAdData.adUnitId}, adType=$capturedAdType"
      )

      // 使用当前 Activity 重新加载广告
      val useActivity = AdLifecycleManager.getCurrentActivity()
      if (useActivity != null) {
        AdManager.reloadAd(capturedAdType, useActivity, capturedAdData.adUnitId)
      } else {
        OpLogUtil.w(
          "OPAdLoadCloseReload",
          "当前无可用 Activity，跳过自动请求: ${capturedAdData.adUnitId}"
        )
      }
    }
  }

  /**
   * 清除所有缓存
   */
  fun clearAllCache() {
    // Destroy errors are caught per item so one failing ad does not stop the loop. The maps and
    // the index are cleared only after every destroy has been attempted.
    mediationCache.forEach { (_, item) ->
      try {
        item.ad.destroy()
      } catch (e: Exception) {
        OpLogUtil.e("OPAdLog", "销毁 MEDIATION 广告时出错: ${item.adUnitId}", e)
      }
    }
    nonBidderCache.forEach { (_, item) ->
      try {
        item.ad.destroy()
      } catch (e: Exception) {
        OpLogUtil.e("OPAdLog", "销毁 NON_BIDDER 广告时出错: ${item.adUnitId}", e)
      }
    }
    mediationCache.clear()
    nonBidderCache.clear()
    // The zone index is cleared here, but the close-reload and external-request flags are left
    // untouched.
    adUnitIdToZoneIds.clear()
    OpLogUtil.d("OPAdLog", "已清除所有缓存")
  }

  /**
   * 获取所有可用的缓存广告（根据 adUnitId 和 adType，返回所有相关 zoneId 的缓存）
   */
  fun getAllValidCachedAds(adUnitId: String, adType: AdType): List<AdCacheItem> {
    val zoneIds = getZoneIdsByAdUnitId(adUnitId)
    if (zoneIds.isEmpty()) return emptyList()

    val result = mutableListOf<AdCacheItem>()

    // 从 MEDIATION 缓存中获取
    for (zoneId in zoneIds) {
      val item = mediationCache[zoneId]
      if (item != null && item.adType == adType.name) {
        if (item.isValid()) {
          result.add(item)
        } else {
          // 清理无效缓存
          try {
            item.ad.destroy()
          } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "销毁 MEDIATION 广告时出错: zoneId=$zoneId", e)
          }
          mediationCache.remove(zoneId)
          removeZoneIdFromAdUnitId(adUnitId, zoneId)
        }
      }
    }

    // 从 NON_BIDDER 缓存中获取
    for (zoneId in zoneIds) {
      val item = nonBidderCache[zoneId]
      if (item != null && item.adType == adType.name) {
        if (item.isValid()) {
          result.add(item)
        } else {
          // 清理无效缓存
          try {
            item.ad.destroy()
          } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "销毁 NON_BIDDER 广告时出错: zoneId=$zoneId", e)
          }
          nonBidderCache.remove(zoneId)
          removeZoneIdFromAdUnitId(adUnitId, zoneId)
        }
      }
    }

    return result
  }

  /**
   * 检查是否有缓存广告（MEDIATION 或 NON_BIDDER，支持 adUnitId）
   * @param sendEvent 是否发送事件
   * @param position 广告位置脚本标识
   * @param adShowId 广告展示ID
   */
  fun hasCachedAd(adUnitId: String, adType: AdType, sendEvent: Boolean = false, position: String? = null, adShowId: String? = null): Boolean {
    // The || short-circuits: if MEDIATION has a valid match, the NON_BIDDER check and its isValid
    // call with sendEvent never run.
    return hasMediationCachedAd(adUnitId, adType, sendEvent, position, adShowId) || hasNonBidderCachedAd(adUnitId, adType, sendEvent, position, adShowId)
  }

  /**
   * 检查是否有 MEDIATION 缓存（支持 adUnitId）
   * @param sendEvent 是否发送事件
   * @param position 广告位置脚本标识
   * @param adShowId 广告展示ID
   */
  fun hasMediationCachedAd(adUnitId: String, adType: AdType, sendEvent: Boolean = false, position: String? = null, adShowId: String? = null): Boolean {
    val zoneIds = getZoneIdsByAdUnitId(adUnitId)
    // Returns on the first zone that passes. An adUnitId with no indexed zones gives false.
    for (zoneId in zoneIds) {
      if (hasMediationCachedAdZoneId(zoneId, adType, sendEvent, position, adShowId)) {
        return true
      }
    }
    return false
  }

  /**
   * 检查是否有 NON_BIDDER 缓存（支持 adUnitId）
   * @param sendEvent 是否发送事件
   * @param position 广告位置脚本标识
   * @param adShowId 广告展示ID
   */
  fun hasNonBidderCachedAd(adUnitId: String, adType: AdType, sendEvent: Boolean = false, position: String? = null, adShowId: String? = null): Boolean {
    val zoneIds = getZoneIdsByAdUnitId(adUnitId)
    for (zoneId in zoneIds) {
      if (hasNonBidderCachedAdZoneId(zoneId, adType, sendEvent, position, adShowId)) {
        return true
      }
    }
    return false
  }

  /**
   * 检查是否有 MEDIATION 缓存（使用 zoneId）
   * @param sendEvent 是否发送事件
   * @param position 广告位置脚本标识
   * @param adShowId 广告展示ID
   */
  fun hasMediationCachedAdZoneId(zoneId: String, adType: AdType, sendEvent: Boolean = false, position: String? = null, adShowId: String? = null): Boolean {
    val item = mediationCache[zoneId]
    // Unlike the getters, this check leaves an invalid item in place. sendEvent, position and
    // adShowId are passed through to isValid.
    return item != null && item.adType == adType.name && item.isValid(sendEvent, position, adShowId)
  }

  /**
   * 检查是否有 NON_BIDDER 缓存（使用 zoneId）
   * @param sendEvent 是否发送事件
   * @param position 广告位置脚本标识
   * @param adShowId 广告展示ID
   */
  fun hasNonBidderCachedAdZoneId(zoneId: String, adType: AdType, sendEvent: Boolean = false, position: String? = null, adShowId: String? = null): Boolean {
    val item = nonBidderCache[zoneId]
    return item != null && item.adType == adType.name && item.isValid(sendEvent, position, adShowId)
  }

  /**
   * 检查是否有广告正在展示（根据 adUnitId 和广告类型）
   */
  fun isAdShowing(adUnitId: String, adType: AdType): Boolean {
    OpLogUtil.d("OPAdLog", "检查是否有广告正在展示: adUnitId=$adUnitId, adType=$adType")

    // Only items of the matching type under the unit's zones are asked, MEDIATION ones first.
    // Validity is not checked here, only isAdShowing on each ad.
    val zoneIds = getZoneIdsByAdUnitId(adUnitId)

    // 优先从 MEDIATION 缓存中检查
    for (zoneId in zoneIds) {
      val item = mediationCache[zoneId]
      if (item != null && item.adType == adType.name) {
        if (item.ad.isAdShowing()) {
          OpLogUtil.d("OPAdLog", "广告正在展示中: zoneId=$zoneId, adUnitId=$adUnitId (MEDIATION)")
          return true
        }
      }
    }

    // 从 NON_BIDDER 缓存中检查
    for (zoneId in zoneIds) {
      val item = nonBidderCache[zoneId]
      if (item != null && item.adType == adType.name) {
        if (item.ad.isAdShowing()) {
          OpLogUtil.d("OPAdLog", "广告正在展示中: zoneId=$zoneId, adUnitId=$adUnitId (NON_BIDDER)")
          return true
        }
      }
    }

    return false
  }

  /**
   * 获取缓存统计信息（根据广告位类型区分）
   */
  fun getCacheStats(): Map<String, Any> {
    // Returns a snapshot of current sizes. The mapping size counts adUnitIds in the index, not
    // zoneIds.
    return mapOf(
      "mediation_cache_size" to mediationCache.size,
      "non_bidder_cache_size" to nonBidderCache.size,
      "ad_unit_id_mapping_size" to adUnitIdToZoneIds.size
    )
  }

  /**
   * 根据 adUnitId 检查是否有缓存广告（匹配所有相关的 zoneId）
   */
  fun hasCachedAdByAdUnitId(adUnitId: String): Boolean {
    // Ad type is ignored here: any valid item in either map under any of the unit's zones counts.
    // Invalid items are not removed.
    val zoneIds = getZoneIdsByAdUnitId(adUnitId)
    if (zoneIds.isEmpty()) return false

    // 检查所有相关的 zoneId 是否有有效的缓存
    for (zoneId in zoneIds) {
      val mediationItem = mediationCache[zoneId]
      val nonBidderItem = nonBidderCache[zoneId]
      if ((mediationItem != null && mediationItem.isValid()) ||
        (nonBidderItem != null && nonBidderItem.isValid())
      ) {
        return true
      }
    }

    return false
  }

  /**
   * 标记正在执行关闭后自动加载
   */
  fun markAutoLoadingAfterClose(adUnitId: String, adType: AdType) {
    val key = getCacheKey(adUnitId, adType)
    // Marking twice is the same as marking once, and a single clear ends the flag.
    autoLoadingAfterClose[key] = true
    OpLogUtil.d("OPAdLog", "标记关闭后自动加载开始: $key")
  }

  /**
   * 清除关闭后自动加载标记
   */
  fun clearAutoLoadingAfterClose(adUnitId: String, adType: AdType) {
    val key = getCacheKey(adUnitId, adType)
    autoLoadingAfterClose.remove(key)
    OpLogUtil.d("OPAdLog", "清除关闭后自动加载标记: $key")
  }

  /**
   * 检查是否正在执行关闭后自动加载
   */
  fun isAutoLoadingAfterClose(adUnitId: String, adType: AdType): Boolean {
    val key = getCacheKey(adUnitId, adType)
    // A missing key reads as null, so the == true comparison yields false.
    return autoLoadingAfterClose[key] == true
  }

  /**
   * 计算外部请求 key（zoneId + adType）
   */
  private fun getExternalRequestKey(zoneId: String, adType: AdType): String {
    // Uses the same "id_TYPE" format as getCacheKey, but the flags live in a separate map, so they
    // never collide with the close-reload flags.
    return "${zoneId}_${adType.name}"
  }

  fun markExternalRequest(zoneId: String, adType: AdType) {
    // Setting the flag again has no added effect, and one clearExternalRequest ends it.
    externalRequests[getExternalRequestKey(zoneId, adType)] = true
    OpLogUtil.d("OPAdLog", "标记外部请求开始: ${getExternalRequestKey(zoneId, adType)}")
  }

  fun clearExternalRequest(zoneId: String, adType: AdType) {
    externalRequests.remove(getExternalRequestKey(zoneId, adType))
    OpLogUtil.d("OPAdLog", "清除外部请求标记: ${getExternalRequestKey(zoneId, adType)}")
  }

  fun hasExternalRequest(zoneId: String, adType: AdType): Boolean {
    // An absent key compares as false, so unknown zones report no external request.
    return externalRequests[getExternalRequestKey(zoneId, adType)] == true
  }
}
