package com.game.opsdk.ad.waterfall

import com.game.opsdk.ad.model.AdZoneIdInfo
import com.game.opsdk.utils.log.OpLogUtil
import kotlin.math.floor

/**
 * 采样算法工具（两种逻辑）
 * 用于在广告瀑布流中选择合适的广告位
 */
object SamplingAlgorithm {

    /**
     * floor 邻域采样
     *
     * 采样顺序：b+1, b, b-1，其中 b=floor(x)
     *
     * @param x 广告位序号（连续量）
     * @return 采样位置列表，按采样顺序排列（优先级从高到低）
     */
    fun floorNeighborhoodSampling(x: Double): List<Double> {
        // Example: x=2.7 gives b=2.0 and returns [3.0, 2.0, 1.0]; x=-0.5 gives b=-1.0 and returns
        // [0.0, -1.0, -2.0]. Negative positions are not filtered out.
        val b = floor(x).toDouble()  // b = floor(x)

        // 采样结果顺序：b+1, b, b-1
        val result = listOf(
            b + 1.0,   // 采样位置 b+1（优先级最高）
            b,         // 采样位置 b（优先级中等）
            b - 1.0    // 采样位置 b-1（优先级最低）
        )
        OpLogUtil.d("OPAdLog", "采样: x=$x, b=floor(x)=$b, 结果=$result")
        return result
    }

    /**
     * 根据 eCPM 采样广告位
     *
     * 策略：
     * 1. 将广告位列表按 floorPrice 升序排序
     * 2. 如果提供了 lastFailedPrices，且存在 floorPrice 低于最高失败价格的广告位，
     *    取其中价格最低的 3 个，按价格从高到低返回
     * 3. 否则找到 floorPrice <= eCPM 的最高位置 i，返回 i+1、i、i-1（若存在）对应的广告位；
     *    若 eCPM 低于所有 floorPrice，只返回价格最低的广告位
     *
     * @param adUnits 广告位列表
     * @param ecpm eCPM 值
     * @param lastFailedPrices 上次全部失败的广告位价格列表（如果提供，用于降级采样）
     * @return 采样结果的 zoneId 列表（最多 3 个，按 floorPrice 从高到低排序）
     */
    fun sampleAdUnits(
        adUnits: List<AdZoneIdInfo>,
        ecpm: Double,
        lastFailedPrices: List<Double> = emptyList()
    ): List<String> {
        if (adUnits.isEmpty()) {
            OpLogUtil.w("OPAdMAXWat", "没有广告位可采样")
            return emptyList()
        }

        // 按 floorPrice 排序（升序，作为固定的排序基准）
        val sortedByFloor = adUnits.sortedBy { it.floorPrice }
        // adUnits is non-empty here, so first() and last() cannot throw.
        val minPrice = sortedByFloor.first().floorPrice
        val maxPrice = sortedByFloor.last().floorPrice

        // 如果提供了 lastFailedPrices（上次全部失败），优先从更低价格的广告位中选择
        if (lastFailedPrices.isNotEmpty()) {
            // maxOrNull cannot return null because the list is non-empty, so the MAX_VALUE
            // fallback never applies.
            val maxFailedPrice = lastFailedPrices.maxOrNull() ?: Double.MAX_VALUE
            OpLogUtil.d("OPAdMAXWat", "上次全部失败，失败价格=$lastFailedPrices, 最高失败价格=$maxFailedPrice, 将从更低价格开始选择")

            // 找出所有 floorPrice 小于最高失败价格的广告位
            val lowerPriceUnits = sortedByFloor.filter { it.floorPrice < maxFailedPrice }

            if (lowerPriceUnits.isNotEmpty()) {
                // 如果有更低价格的广告位，选择其中价格最低的 3 个，再按价格从高到低排列
                val selected = lowerPriceUnits.take(3)
                val sorted = selected.sortedByDescending { it.floorPrice }
                val selectedIds = sorted.map { it.zoneId }

                OpLogUtil.d("OPAdMAXWat", "从更低价格广告位中选择: " +
                        "从 ${lowerPriceUnits.size} 个更低价格广告位中选择了 ${selectedIds.size} 个, " +
                        "选中的价格: ${selected.map { it.floorPrice }}")
                return selectedIds
            } else {
                // 如果没有更低价格的广告位，回退到正常逻辑
                OpLogUtil.d("OPAdMAXWat", "没有更低价格的广告位，使用正常采样逻辑")
            }
        }

        // 在排序后的列表中找到上下邻居（基于 eCPM）
        val neighbors = mutableListOf<Int>()

        // 找到 floorPrice <= eCPM 的最高位置，没有则为 -1
        var insertIndex = -1
        // The scan runs from the top so the first match is the highest index whose floor is <=
        // eCPM. Example: floors [1,3,5] with eCPM=4 give index 1, so [5,3,1] is returned.
        for (i in sortedByFloor.indices.reversed()) {
            if (sortedByFloor[i].floorPrice <= ecpm) {
                insertIndex = i
                break
            }
        }

        // 如果 eCPM 小于最小 floorPrice，只取第一个
        if (insertIndex == -1) {
            OpLogUtil.d("OPAdMAXWat", "eCPM=$ecpm < minPrice=$minPrice, 只返回最小价格的广告位")
            // An eCPM below every floor still returns one unit, so the result is never empty when
            // adUnits is non-empty.
            neighbors.add(0)
        } else {
            OpLogUtil.d("OPAdMAXWat", "eCPM=$ecpm, 价格范围=[$minPrice, $maxPrice], 找到目标位置=$insertIndex (价格=${sortedByFloor[insertIndex].floorPrice})")

            // 上一层 eCPM 的广告位（索引 i+1，如果存在）
            if (insertIndex < sortedByFloor.size - 1) {
                val higherIndex = insertIndex + 1
                neighbors.add(higherIndex)
            }

            // 当前 eCPM 最接近的广告位（索引 i）
            neighbors.add(insertIndex)

            // 下一层 eCPM 的广告位（索引 i-1，如果存在）
            if (insertIndex > 0) {
                val lowerIndex = insertIndex - 1
                neighbors.add(lowerIndex)
            }
        }

        // 去重并获取广告位信息，然后按 floorPrice 从高到低排序
        val uniqueAdInfos = mutableListOf<AdZoneIdInfo>()
        neighbors.distinct().forEach { idx ->
            val adInfo = sortedByFloor[idx]
            // Entries that share a zoneId at different indices collapse to the first one, so the
            // result can have fewer than three ids.
            if (uniqueAdInfos.none { it.zoneId == adInfo.zoneId }) {
                uniqueAdInfos.add(adInfo)
            }
        }

        // 按 floorPrice 从高到低排序
        uniqueAdInfos.sortByDescending { it.floorPrice }

        // 转换为 zoneId 列表
        val selectedIds = uniqueAdInfos.map { it.zoneId }

        OpLogUtil.d("OPAdMAXWat", "采样结果: 从 ${sortedByFloor.size} 个候选广告位中选择了 ${selectedIds.size} 个, " +
                "选中的价格（按高到低）: ${uniqueAdInfos.map { it.floorPrice }}")

        return selectedIds
    }
}
