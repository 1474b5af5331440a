package com.game.opsdk.ad.waterfall

import com.game.opsdk.ad.config.AdGlobalData
import com.game.opsdk.utils.OpSPUtils
import com.game.opsdk.utils.log.OpLogUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * eCPM 缓存管理
 * 用于存储外层 adUnitId 与 eCPM 的映射关系
 *
 * eCPM 数据会持久化到 OpSPUtils.getInstance()（SharedPreferences）
 */
object EcpmCache {
    // 内存缓存：外层 adUnitId → eCPM
    private val cache = ConcurrentHashMap<String, Double>()

    // SharedPreferences 工具实例
    private val spUtils = OpSPUtils.getInstance()

    // 最大缓存大小
    private const val MAX_CACHE_SIZE = 200

    /**
     * 存储外层 adUnitId 与 eCPM 的映射
     * @param adUnitId 外层广告 adUnitId
     * @param ecpm eCPM 值
     */
    fun put(adUnitId: String, ecpm: Double) {
        // 检查缓存大小，如果超过限制，移除遍历到的第一个条目
        if (cache.size >= MAX_CACHE_SIZE) {
            // ConcurrentHashMap iteration order is not insertion order, so the evicted key is
            // arbitrary rather than the oldest; the evicted value stays in SharedPreferences and
            // get() can reload it later.
            val firstKey = cache.keys.firstOrNull()
            if (firstKey != null) {
                cache.remove(firstKey)
                OpLogUtil.d("OPAdEcpm", "eCPM 缓存已满，移除最旧缓存: adUnitId=$firstKey")
            }
        }

        // 存储到内存缓存
        cache[adUnitId] = ecpm

        // 持久化到 SharedPreferences
        val spKey = AdGlobalData.getEcpmKey(adUnitId)
        spUtils.putString(spKey, ecpm.toString())
        OpLogUtil.d("OPAdEcpm", "广告曝光缓存 eCPM: 外层 adUnitId=$adUnitId, eCPM=$ecpm (已保存到 SP), 缓存大小=${cache.size}")
    }

    /**
     * 根据外层 adUnitId 获取 eCPM
     * 优先从内存缓存获取，如果没有则从 SharedPreferences 读取
     * @param adUnitId 外层广告 adUnitId
     * @return eCPM 值，如果不存在则返回 null
     */
    fun get(adUnitId: String): Double? {
        // 先从内存缓存获取
        cache[adUnitId]?.let { return it }

        // 如果缓存中没有，从 SharedPreferences 获取
        val spKey = AdGlobalData.getEcpmKey(adUnitId)
        // Reached only on a memory miss, so one read per adUnitId loads it back into memory; this
        // reload does not check MAX_CACHE_SIZE, so the map can grow past 200 this way.
        val value = spUtils.getString(spKey)
        return if (!value.isNullOrEmpty()) {
            try {
                val ecpm = value.toDouble()
                // 缓存到内存中
                cache[adUnitId] = ecpm
                OpLogUtil.d("OPAdEcpm", "从 SP 加载 eCPM: 外层 adUnitId=$adUnitId, eCPM=$ecpm")
                ecpm
            } catch (e: NumberFormatException) {
                OpLogUtil.e("OPAdEcpm", "从 SP 读取 eCPM 格式错误: adUnitId=$adUnitId, value=$value", e)
                // 清除无效值
                spUtils.remove(spKey)
                null
            }
        } else {
            null
        }
    }

    /**
     * 根据外层 adUnitId 获取 eCPM，如果不存在则返回默认值
     * @param adUnitId 外层广告 adUnitId
     * @param defaultValue 默认值
     * @return eCPM 值，如果不存在则返回默认值
     */
    fun getOrDefault(adUnitId: String, defaultValue: Double = 0.0): Double {
        // A missing value and a stored eCPM of exactly the default look the same to the caller;
        // use contains() to tell them apart.
        val ecpm = get(adUnitId) ?: defaultValue
        OpLogUtil.d("OPAdEcpm", "获取 eCPM 缓存: 外层 adUnitId=$adUnitId, eCPM=$ecpm")
        return ecpm
    }

    /**
     * 检查是否存在指定 adUnitId 的 eCPM
     * 优先从内存缓存检查，如果没有则从 SharedPreferences 检查
     * @param adUnitId 外层广告 adUnitId
     * @return 如果存在返回 true，否则返回 false
     */
    fun contains(adUnitId: String): Boolean {
        // 先检查内存缓存
        if (cache.containsKey(adUnitId)) {
            return true
        }

        // 如果缓存中没有，检查 SharedPreferences
        val spKey = AdGlobalData.getEcpmKey(adUnitId)
        val value = spUtils.getString(spKey)
        return if (!value.isNullOrEmpty()) {
            try {
                // The value is parsed here only so it can be loaded into memory; a stored value
                // that will not parse is reported as absent and deleted.
                val ecpm = value.toDouble()
                // 缓存到内存中
                cache[adUnitId] = ecpm
                true
            } catch (e: NumberFormatException) {
                OpLogUtil.e("OPAdEcpm", "从 SP 读取 eCPM 格式错误: adUnitId=$adUnitId, value=$value", e)
                // 清除无效值
                spUtils.remove(spKey)
                false
            }
        } else {
            false
        }
    }

    /**
     * 移除指定 adUnitId 的 eCPM
     * 同时从内存缓存和 SharedPreferences 中移除
     * @param adUnitId 外层广告 adUnitId
     */
    fun remove(adUnitId: String) {
        // 从内存缓存移除
        cache.remove(adUnitId)

        // 从 SharedPreferences 移除
        val spKey = AdGlobalData.getEcpmKey(adUnitId)
        spUtils.remove(spKey)
        OpLogUtil.d("OPAdEcpm", "已移除 eCPM 缓存: $adUnitId (内存和 SP)")
    }

    /**
     * 清空所有 eCPM 缓存
     * 清空内存缓存，并移除内存缓存中各 adUnitId 在 SharedPreferences 中的 eCPM 数据
     * 不影响其他业务的 SharedPreferences 数据
     */
    fun clear() {
        // 获取所有需要清除的 adUnitId（内存缓存）
        val keys = cache.keys.toSet()

        // 清空内存缓存
        cache.clear()

        // 清空 SharedPreferences 中的 eCPM 数据
        keys.forEach { adUnitId ->
            val spKey = AdGlobalData.getEcpmKey(adUnitId)
            spUtils.remove(spKey)
        }
        OpLogUtil.d("OPAdEcpm", "已清除所有 eCPM 缓存 (内存和 SP)")
    }

    /**
     * 获取所有缓存的 adUnitId
     * @return adUnitId 集合（Set）
     */
    fun getAllAdUnitIds(): Set<String> {
        // Holds only ids loaded in memory, not every id persisted in SharedPreferences.
        return cache.keys.toSet()
    }
}
