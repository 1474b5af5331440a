/*
 * Keeps a daily show count for each ad unit in SharedPreferences through OpSPUtils, under a key
 * built from the unit ID and today's yyyy-MM-dd date. canShowAd reads today's count through
 * getTodayShowCount and compares it with a cap, and incrementShowCount raises the count after a
 * show. Reading and incrementing both first remove that unit's stored keys for other dates, so
 * only today's counter remains and a new day starts at zero. The object holds no state of its own.
 */
package com.game.opsdk.ad.manager

import com.game.opsdk.ad.config.AdGlobalData
import com.game.opsdk.utils.OpSPUtils
import com.game.opsdk.utils.log.OpLogUtil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 广告展示次数管理器
 * 
 * 负责管理每日展示次数的记录和检查
 * 
 * 使用 OpSPUtils.getInstance() 进行 SharedPreferences 存储
 */
internal object AdShowCountManager {
    
    /**
     * 检查广告是否可以展示
     * @param adUnitId 广告位ID
     * @param maxShowCount 最大展示次数，如果小于等于0，不限制
     * @return true 表示可以展示，false 表示已达到最大展示次数
     */
    fun canShowAd(adUnitId: String, maxShowCount: Int): Boolean {
        if (maxShowCount <= 0) {
            return true // 如果 maxShowCount 小于等于0，不限制
        }
        
        val todayCount = getTodayShowCount(adUnitId)
        // The comparison is strict, so with maxShowCount 3 the counts 0, 1 and 2 pass and 3 fails:
        // three shows a day, as long as incrementShowCount runs once per show.
        val canShow = todayCount < maxShowCount
        
        OpLogUtil.d("OPAdLog", "检查展示次数: adUnitId=$adUnitId, 今日已展示=$todayCount, 最大次数=$maxShowCount, 可展示=$canShow")
        
        return canShow
    }
    
    /**
     * 增加展示次数并保存
     * @param adUnitId 广告位ID
     * @return 增加后的展示次数
     */
    fun incrementShowCount(adUnitId: String): Int {
        val today = getTodayDateString()
        // 清理旧日期的展示次数记录
        cleanOldShowCounts(adUnitId, today)
        val key = AdGlobalData.getShowCountKey(adUnitId, today)
        val prefsUtil = OpSPUtils.getInstance()
        // A missing key reads as 0, so the first show of a day stores 1.
        val currentCount = prefsUtil.getInt(key, 0)
        val newCount = currentCount + 1
        
        prefsUtil.putInt(key, newCount)
        
        OpLogUtil.d("OPAdLog", "增加展示次数: adUnitId=$adUnitId, 日期=$today, 新次数=$newCount")
        
        return newCount
    }
    
    /**
     * 获取今日展示次数
     * @param adUnitId 广告位ID
     * @return 今日展示次数
     */
    fun getTodayShowCount(adUnitId: String): Int {
        val today = getTodayDateString()
        cleanOldShowCounts(adUnitId, today)
        val key = AdGlobalData.getShowCountKey(adUnitId, today)
        val prefsUtil = OpSPUtils.getInstance()
        return prefsUtil.getInt(key, 0)
    }
    
    /**
     * 获取今日日期字符串（格式：yyyy-MM-dd）
     */
    private fun getTodayDateString(): String {
        // Formats the device's current time in the default time zone, so the count resets at local
        // midnight.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(Date())
    }
    
    /**
     * 清理指定 adUnitId 的旧日期展示次数记录
     * @param adUnitId 广告位ID
     * @param today 今日日期字符串（格式：yyyy-MM-dd）
     */
    private fun cleanOldShowCounts(adUnitId: String, today: String) {
        try {
            val prefsUtil = OpSPUtils.getInstance()
            val prefs = prefsUtil.getSharedPreferences()
            val allEntries = prefs?.all
            
            // Keys with this literal prefix count as this unit's counters, and the rest of the key
            // is read as their date; any date other than today is removed.
            val prefix = "ad_show_count_${adUnitId}_"
            val keysToRemove = mutableListOf<String>()
            
            allEntries?.forEach { (key, _) ->
                // 检查是否是该 adUnitId 的展示次数 key
                if (key.startsWith(prefix)) {
                    val dateStr = key.substring(prefix.length)
                    // 如果是旧日期，标记删除
                    if (dateStr != today) {
                        keysToRemove.add(key)
                    }
                }
            }
            
            // 删除旧日期的记录
            if (keysToRemove.isNotEmpty()) {
                keysToRemove.forEach { key ->
                    prefsUtil.remove(key)
                }
                OpLogUtil.d("OPAdLog", "已清理旧日期展示次数记录: adUnitId=$adUnitId, 删除数量=${keysToRemove.size}")
            }
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "清理旧日期展示次数记录失败: adUnitId=$adUnitId", e)
        }
    }
    
    /**
     * 清除指定广告位的今日展示次数记录
     * @param adUnitId 广告位ID
     */
    fun clearShowCount(adUnitId: String) {
        // Removes only today's key; keys for earlier dates stay until the next cleanup.
        val today = getTodayDateString()
        val key = AdGlobalData.getShowCountKey(adUnitId, today)
        OpSPUtils.getInstance().remove(key)
        OpLogUtil.d("OPAdLog", "已清除展示次数: adUnitId=$adUnitId, 日期=$today")
    }
    
    /**
     * 清除所有广告展示次数记录
     */
    fun clearAllShowCounts() {
        // 暂未实现，只输出日志
        OpLogUtil.d("OPAdLog", "清除所有展示次数功能暂未实现（需要遍历所有 key）")
    }
}
