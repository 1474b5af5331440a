/*
 * Reads MAX settings out of an OPAdData waterfall and keeps process-wide state about which MAX
 * zone ids have been blocked. extractMaxKey takes the SDK key from the first mediation-type max
 * entry with a non-empty key and also stores it in AdConfigParam.maxKey. getMaxZoneIdByAdType
 * gathers zone ids that can be fed to disableB2BAdUnitIdsByAdType. That method merges them into a
 * cumulative set and hands the whole set to MaxAdSDK.setExtraParameter. disableB2BAdUnitIds only
 * reports whether a type was recorded, and ableB2BAdUnitIds resets the extra parameter without
 * clearing either set.
 */
package com.game.opsdk.ad.util

import com.game.opsdk.ad.config.AdConfigParam
import com.game.opsdk.ad.model.AdNetWorkSourceType
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.provider.max.MaxAdSDK
import com.game.opsdk.utils.log.OpLogUtil

/**
 * MAX SDK Key 提取工具类
 */
object MaxKeyExtractor {
    
    private const val TAG = "MaxKeyExtractor"
    
    // 已设置过的广告位，避免重复设置
    private val disabledZoneIds = mutableSetOf<String>()
    
    // 已屏蔽过的广告类型，避免重复处理
    private val disabledAdTypes = mutableSetOf<String>()

    /**
     * Starts true; disableB2BAdUnitIdsByAdType clears it, so ableB2BAdUnitIds clears the extra
     * parameter once after each block.
     */
    private var abledAdTypes = true
    
    
    /**
     * 从 OPAdData 对象中提取 MAX SDK Key
     * 
     * @param adData OPAdData 对象
     * @return MAX SDK Key，如果提取失败则返回 null
     */
    fun extractMaxKey(adData: OPAdData): String? {
        try {
            // 遍历 adWaterfallList，找到 networkType 为 "mediation" 的配置
            for (waterfall in adData.adWaterfallList) {
                val maxConfig = waterfall.max
                if (maxConfig != null) {
                    // Entries with another networkType are logged and skipped. A matching entry
                    // with an empty key does not end the search, so a later waterfall can still
                    // supply the key.
                    if (maxConfig.networkType == AdNetWorkSourceType.MEDIATION.value) {
                        // 从 extParams 中获取 maxSdkKey
                        val maxSdkKey = maxConfig.extParams.maxSdkKey
                        if (maxSdkKey.isNotEmpty()) {
                            // Each successful extraction overwrites the shared
                            // AdConfigParam.maxKey before returning.
                            AdConfigParam.maxKey = maxSdkKey
                            OpLogUtil.d(TAG, "从 OPAdData 提取 maxKey 成功: $maxSdkKey")
                            return maxSdkKey
                        } else {
                            OpLogUtil.w(TAG, "maxSdkKey 为空")
                        }
                    } else {
                        OpLogUtil.d(TAG, "networkType 不是 mediation: ${maxConfig.networkType}")
                    }
                }
            }
            
            OpLogUtil.w(TAG, "未找到 networkType 为 mediation 的 max 配置")
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "提取 maxKey 失败", e)
        }
        
        // Reached when no waterfall yields a key or when reading the data throws, and
        // AdConfigParam.maxKey is left unchanged in both cases.
        return null
    }
    
    /**
     * 获取指定广告类型的 MAX zoneId 列表
     * 
     * @param adData OPAdData 对象
     * @param adType 广告类型
     * @return 指定广告类型的 MAX zoneId 列表
     */
    fun getMaxZoneIdByAdType(adData: OPAdData, adType: String): List<String> {
        try {
            // The comparison is exact and case-sensitive, and a mismatched type yields an empty
            // list rather than null.
            if (adData.adType != adType) {
                OpLogUtil.d(TAG, "广告类型不匹配: 期望 $adType，实际 ${adData.adType}")
                return emptyList()
            }
            val zoneIds = mutableListOf<String>()
            // 遍历 adWaterfallList，收集所有 max 配置中的 zoneId
            for (waterfall in adData.adWaterfallList) {
                val maxConfig = waterfall.max
                // Unlike extractMaxKey, every max entry counts here whatever its networkType.
                // Duplicate zone ids across waterfalls are kept, in waterfall order.
                if (maxConfig != null) {
                        // 从 basicParamList 中提取 zoneId
                        for (basicParam in maxConfig.basicParamList) {
                            val zoneId = basicParam.zoneId
                            if (zoneId.isNotEmpty()){
                                zoneIds.add(zoneId)
                                OpLogUtil.d(TAG, "提取 $adType 类型的 zoneId: $zoneId")
                            }
                        }
                    }
            }
            
            if(zoneIds.isEmpty()){
                OpLogUtil.w(TAG, "未找到 $adType 类型的 MAX zoneId")
            } else {
                OpLogUtil.d(TAG, "成功提取 ${zoneIds.size} 个 $adType 类型的 MAX zoneId: $zoneIds")
            }
            
            return zoneIds
            
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "提取 $adType 类型的 MAX zoneId 失败", e)
            return emptyList()
        }
    }

    /**
     * 设置允许 B2B 平台设置的广告位
     */
    fun ableB2BAdUnitIds() {
        // Resetting leaves disabledZoneIds and disabledAdTypes intact, so a type recorded earlier
        // still returns false early from disableB2BAdUnitIdsByAdType afterwards.
        if (abledAdTypes) return
        MaxAdSDK.setExtraParameter("")
        abledAdTypes = true
    }
    
    /**
     * 按广告类型设置 B2B 平台是否可以设置 MAX 广告位（新增屏蔽）
     * 
     * @param adType 广告类型
     * @param zoneIds 广告位列表
     * @return 是否成功执行设置操作（true=已设置，false=跳过或失败）
     */
    fun disableB2BAdUnitIdsByAdType(adType: String, zoneIds: List<String>): Boolean {
        // 避免重复处理已设置过的广告位
        if (disabledAdTypes.contains(adType)) {
            OpLogUtil.d(TAG, "$adType 类型的广告位已屏蔽过，跳过重复检查")
            return false
        }
        
        if (zoneIds.isEmpty()) {
            OpLogUtil.d(TAG, "没有需要屏蔽的广告位: $adType")
            return false
        }
        
        // 过滤出未设置过的广告位
        val newZoneIds = zoneIds.filter { !disabledZoneIds.contains(it) }

        // Every id is already blocked through other types, so nothing is sent. The type is still
        // recorded, so later calls for it return false at the first check.
        if (newZoneIds.isEmpty()) {
            OpLogUtil.d(TAG, "$adType 类型的所有广告位都已设置过，无需重复设置: $zoneIds")
            synchronized(disabledAdTypes) {
                disabledAdTypes.add(adType)
            }
            return false
        }
        
        // 将新的广告位添加到已设置集合中
        disabledZoneIds.addAll(newZoneIds)
        
        // 显示本次新增的广告位信息和累计信息
        val totalCount = disabledZoneIds.size
        OpLogUtil.d(TAG, "$adType 类型新增广告位: $newZoneIds，已屏蔽总数: $totalCount")
        
        try {
            // 逗号分隔（无空格，无引号）
            val formattedZoneIds = disabledZoneIds.joinToString(",")
            // The parameter carries the whole cumulative set, not just this type's ids. After type
            // A with z1,z2, type B with z2,z3 adds only z3 and sends z1,z2,z3, because
            // mutableSetOf keeps insertion order.
            MaxAdSDK.setExtraParameter(formattedZoneIds)
            OpLogUtil.d(TAG, "成功屏蔽 $adType 类型的广告位（累积设置）: $formattedZoneIds")
            disabledAdTypes.add(adType)
            abledAdTypes = false
            return true
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "屏蔽 $adType 类型的广告位失败", e)
            // 失败时移除已添加的广告位，避免状态不一致
            disabledZoneIds.removeAll(newZoneIds)
            // The type is not recorded on failure, so a later call with the same ids tries the
            // send again.
            return false
        }
    }

    /**
     * 检查当前广告类型是否已经设置过
     *
     * @param adType 广告类型
     * @return 是否已屏蔽过（true=已屏蔽过，false=未屏蔽）
     */
    fun disableB2BAdUnitIds(
        adType: String,
    ): Boolean {
        // 避免重复处理已设置过的广告位
        if (disabledAdTypes.contains(adType)) {
            OpLogUtil.d(TAG, "$adType 类型的广告位已屏蔽过，跳过重复检查")
            // This is a pure query: it returns true once disableB2BAdUnitIdsByAdType has recorded
            // the type, either after a successful send or because all its ids were already
            // blocked.
            return true
        } else {
            return false
        }
    }
    
    /**
     * 获取当前已屏蔽的广告位集合
     */
    fun getDisabledZoneIds(): Set<String> {
        return synchronized(disabledZoneIds) {
            // Returns a copy, so callers cannot change the tracked set through the result.
            disabledZoneIds.toSet()
        }
    }
}
