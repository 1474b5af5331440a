package com.game.opsdk.ad.waterfall

import com.game.opsdk.utils.log.OpLogUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * 瀑布流失败追踪器
 * 用于追踪每个 adUnitId 的连续失败次数
 */
object WaterfallFailureTracker {
    // 记录每个 adUnitId 的失败次数
    private val failureCounts = ConcurrentHashMap<String, Int>()

    // 记录每个 adUnitId 上次请求的广告位数量
    private val lastRequestCounts = ConcurrentHashMap<String, Int>()

    // 记录每个 adUnitId 上次失败的广告位价格（升序）
    private val lastFailedPrices = ConcurrentHashMap<String, List<Double>>()

    /**
     * 记录一次失败
     * @param adUnitId 外层广告 adUnitId
     * @param requestedCount 本次请求的广告位数量
     * @param failedPrices 失败的广告位价格列表（可选）
     */
    fun recordFailure(adUnitId: String, requestedCount: Int, failedPrices: List<Double> = emptyList()) {
        // Reading and then writing the count is not atomic, so two concurrent failures for the
        // same id can each count only once.
        val currentCount = failureCounts[adUnitId] ?: 0
        val newCount = currentCount + 1
        failureCounts[adUnitId] = newCount
        lastRequestCounts[adUnitId] = requestedCount
        if (failedPrices.isNotEmpty()) {
            // When failedPrices is empty, the earlier prices are kept rather than cleared, so
            // getLastFailedPrices can return prices from an older failure.
            lastFailedPrices[adUnitId] = failedPrices.sorted()
        }
        OpLogUtil.d("OPAdLog", "记录失败: adUnitId=$adUnitId, 失败次数=$newCount, 请求数量=$requestedCount, 失败价格=$failedPrices")
    }

    /**
     * 记录成功，重置失败计数
     * @param adUnitId 外层广告 adUnitId
     */
    fun recordSuccess(adUnitId: String) {
        failureCounts.remove(adUnitId)
        lastRequestCounts.remove(adUnitId)
        lastFailedPrices.remove(adUnitId)
        OpLogUtil.d("OPAdLog", "记录成功: $adUnitId，已重置失败计数")
    }

    /**
     * 获取失败次数
     * @param adUnitId 外层广告 adUnitId
     * @return 失败次数
     */
    fun getFailureCount(adUnitId: String): Int {
        return failureCounts[adUnitId] ?: 0
    }

    /**
     * 检查上次请求是否全部失败
     * @param adUnitId 外层广告 adUnitId
     * @return 如果上次请求全部失败则返回 true
     */
    fun wasLastRequestAllFailed(adUnitId: String): Boolean {
        val failureCount = failureCounts[adUnitId] ?: 0
        // Three or more requested units counts as all failed; a failure with fewer requested units
        // does not trigger the downgrade path.
        val lastRequestCount = lastRequestCounts[adUnitId] ?: 0
        // 如果失败次数大于0，且上次请求的数量>=3，则认为全部失败
        return failureCount > 0 && lastRequestCount >= 3
    }

    /**
     * 获取上次失败的广告位价格列表
     * @param adUnitId 外层广告 adUnitId
     * @return 失败的广告位价格列表，如果没有记录则返回空列表
     */
    fun getLastFailedPrices(adUnitId: String): List<Double> {
        return lastFailedPrices[adUnitId] ?: emptyList()
    }

    /**
     * 清除指定 adUnitId 的失败记录
     * @param adUnitId 外层广告 adUnitId
     */
    fun clear(adUnitId: String) {
        failureCounts.remove(adUnitId)
        lastRequestCounts.remove(adUnitId)
        lastFailedPrices.remove(adUnitId)
        OpLogUtil.d("OPAdLog", "已清除失败追踪: $adUnitId")
    }

    /**
     * 清除所有失败记录
     */
    fun clearAll() {
        failureCounts.clear()
        lastRequestCounts.clear()
        lastFailedPrices.clear()
        OpLogUtil.d("OPAdLog", "已清除所有失败追踪")
    }
}
