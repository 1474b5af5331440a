/*
 * Assigns this install to one of 1000 AB buckets and classifies that bucket as test, positive or
 * blank traffic, using two configured percentages. The bucket id is read from shared preferences,
 * or drawn at random and saved. It is then cached in memory and copied into
 * BaseGlobalParam.abtestGroupId. The two range boundaries are lazy and are computed from the
 * percentages on first use, so setFlowPercents must run before any range query; otherwise the
 * defaults of 0 stay fixed for the object's life. Buckets are split upward: test first, then
 * positive, then blank.
 */
package com.game.sdk.abmodule.manager

import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.utils.OpSPUtils
import com.game.opsdk.utils.log.OpLogUtil

class AbFlowAllocator {
    companion object {
        private const val BUCKET_COUNT = 1000
        private const val AB_GROUP_ID_KEY = "opsdk_ab_group_id"
    }

    // 空白流量和正向流量的百分比配置
    private var blankFlowPercent: Int? = null
    /**
     * Both percentages are null until setFlowPercents is called and then read as 0. With both at
     * 0, both starts are 1000, so every bucket from 0 to 999 counts as test traffic.
     */
    private var positiveFlowPercent: Int? = null
    
    // 固定的 AB Group ID（只生成一次）
    private var abGroupIdOverride: Int? = null

    private fun getBlankFlowPercent(): Int = blankFlowPercent ?: 0

    private fun getPositiveFlowPercent(): Int = positiveFlowPercent ?: 0

    /**
     * This only moves the ranges if called before blankFlowStart or positiveFlowStart is first
     * read. Later calls change the logged percentages but not the cached boundaries.
     */
    fun setFlowPercents(blankFlow: Int?, positiveFlow: Int?) {
        blankFlowPercent = blankFlow
        positiveFlowPercent = positiveFlow
    }

    // 提供外部可识别的各流量起始值，使用 lazy 缓存
    private val blankFlowStartLazy = lazy { computeBlankFlowStart() }
    /**
     * Cached by blankFlowStartLazy, so neither setFlowPercents nor refreshAbGroupId recomputes it
     * after the first read.
     */
    val blankFlowStart: Int
        get() = blankFlowStartLazy.value

    /**
     * The first call on a fresh install generates the id and writes it to preferences.
     */
    fun getAbGroupId(): Int = resolveAbGroupId()

    // 返回当前流量配置信息
    fun getFlowConfigMap(): Map<String, Any> {
        // Every entry is evaluated when the map is built, so this call resolves, and may create,
        // the group id and emits the debug log of each is* check. Ranges are inclusive at both
        // ends: positiveFlowStart 250 and blankFlowStart 500 give testFlowRange 0-249 and
        // positiveFlowRange 250-499.
        return mapOf(
            "abGroupId" to getAbGroupId(),
            "blankFlowPercent" to getBlankFlowPercent(),
            "positiveFlowPercent" to getPositiveFlowPercent(),
            "blankFlowStart" to blankFlowStart,
            "positiveFlowStart" to positiveFlowStart,
            "isTestFlow" to isTestFlow(),
            "isPositiveFlow" to isPositiveFlow(),
            "isBlankFlow" to isBlankFlow(),
            "isRemainingFlow" to isRemainingFlow(),
            "flowType" to getFlowType(),
            "testFlowRange" to "0-${positiveFlowStart - 1}",
            "positiveFlowRange" to "${positiveFlowStart}-${blankFlowStart - 1}",
            "blankFlowRange" to "${blankFlowStart}-999"
        )
    }

    fun getFlowType(): String {
        // Checked in this order, so if positiveFlowStart is above blankFlowStart and the test and
        // blank ranges overlap, test wins. The fallback label is reached only when the id lies in
        // none of the three ranges.
        return when {
            isTestFlow() -> "测试流量"
            isPositiveFlow() -> "正向流量"
            isBlankFlow() -> "空白流量"
            else -> "未知流量"
        }
    }


    // 空白流量起始桶：1000 * (1 - blank_flow%)
    private fun computeBlankFlowStart(): Int {
        // Truncates toward zero. Blank 50% gives 1000 * 0.5 = 500, so buckets 500..999 are blank;
        // blank 0% gives 1000, an empty blank range.
        val start = (BUCKET_COUNT * (1 - getBlankFlowPercent() / 100.0)).toInt()
        OpLogUtil.d("ABModelTest", "计算 blankFlowStart: 1000 * (1 - ${getBlankFlowPercent()}%) = $start")
        return start
    }

    private val positiveFlowStartLazy = lazy { computePositiveFlowStart() }
    val positiveFlowStart: Int
        get() = positiveFlowStartLazy.value

    // 正向流量起始桶：1000 * (1 - blank_flow% - positive_flow%)
    private fun computePositiveFlowStart(): Int {
        // Subtracts both percentages from the same total. Blank 50% and positive 25% give 1000 *
        // 0.25 = 250, so buckets 250..499 are positive and 0..249 are test. A sum above 100 makes
        // this negative and leaves the test range empty.
        val start = (BUCKET_COUNT * (1 - getBlankFlowPercent() / 100.0 - getPositiveFlowPercent() / 100.0)).toInt()
        OpLogUtil.d(
            "ABModelTest",
            "计算 positiveFlowStart: 1000 * (1 - ${getBlankFlowPercent()}% - ${getPositiveFlowPercent()}%) = $start"
        )
        return start
    }

    // 判断是否是空白流量
    fun isBlankFlow(): Boolean {
        val startPercent = blankFlowStart
        val finalGroupId = resolveAbGroupId()
        // The upper bound at BUCKET_COUNT is exclusive, so bucket 999 is the last blank bucket.
        val result = finalGroupId in startPercent until BUCKET_COUNT
        OpLogUtil.d(
            "ABModelTest",
            "判断空白流量: abGroupId=$finalGroupId, 范围=[$startPercent, $BUCKET_COUNT), 结果=$result"
        )
        return result
    }

    // 判断是否是正向流量
    fun isPositiveFlow(): Boolean {

        val startPercent = positiveFlowStart
        val endPercent = blankFlowStart
        val finalGroupId = resolveAbGroupId()
        // Half-open range from positiveFlowStart to blankFlowStart. It is empty when the positive
        // percent is 0, because both starts are then equal.
        val result = finalGroupId in startPercent until endPercent
        OpLogUtil.d(
            "ABModelTest",
            "判断正向流量: abGroupId=$finalGroupId, 范围=[$startPercent, $endPercent), 结果=$result"
        )
        return result
    }

    // 剩余流量即测试流量
    fun isRemainingFlow(): Boolean {
        return isTestFlow()
    }

    fun isTestFlow(): Boolean {
        val endPercent = positiveFlowStart
        val finalGroupId = resolveAbGroupId()
        // Test traffic is every bucket below positiveFlowStart, that is, whatever neither
        // percentage claims.
        val result = finalGroupId in 0 until endPercent
        OpLogUtil.d(
            "ABModelTest",
            "判断测试流量: abGroupId=$finalGroupId, 范围=[0, $endPercent), 结果=$result"
        )
        return result
    }


    // 打印流量分配信息
    fun logAllocation() {

        val finalGroupId = resolveAbGroupId()
        
        OpLogUtil.d("ABModelTest", "========== AB 流量分配信息 ==========")
        OpLogUtil.d("ABModelTest", "AB Group ID: $finalGroupId")
        OpLogUtil.d("ABModelTest", "空白流量比例: ${getBlankFlowPercent()}%")
        OpLogUtil.d("ABModelTest", "正向流量比例: ${getPositiveFlowPercent()}%")
        OpLogUtil.d("ABModelTest", "blankFlowStart (1000 * (1 - blank_flow%)): ${blankFlowStart}")
        OpLogUtil.d("ABModelTest", "positiveFlowStart (1000 * (1 - blank_flow% - positive_flow%)): ${positiveFlowStart}")
        // The percent shown is 100 minus both configured percentages, while the bucket count comes
        // from the cached start values.
        OpLogUtil.d("ABModelTest", "测试流量范围: 0-${positiveFlowStart - 1} (${positiveFlowStart}个桶, ${100 - getBlankFlowPercent() - getPositiveFlowPercent()}%)")
        OpLogUtil.d("ABModelTest", "正向流量范围: ${positiveFlowStart}-${blankFlowStart - 1} (${blankFlowStart - positiveFlowStart}个桶, ${getPositiveFlowPercent()}%)")
        OpLogUtil.d("ABModelTest", "空白流量范围: ${blankFlowStart}-999 (${1000 - blankFlowStart}个桶, ${getBlankFlowPercent()}%)")
        OpLogUtil.d("ABModelTest", "当前流量类型: ${getFlowType()}")
        OpLogUtil.d("ABModelTest", "=====================================")
    }
    
    /**
     * 强制刷新 AB Group ID（清除缓存，重新从本地读取）
     */
    fun refreshAbGroupId() {
                // Clearing the cache first means that if nothing is stored, the next
                // resolveAbGroupId generates and saves a new id. BaseGlobalParam keeps its old
                // value until that happens.
                abGroupIdOverride = null
        val prefs = OpSPUtils.getInstance()
        val oldId = prefs.getInt(AB_GROUP_ID_KEY, -1)
        if (oldId != -1) {
            abGroupIdOverride = oldId
            BaseGlobalParam.abtestGroupId = oldId.toString()
            OpLogUtil.d("ABModelTest", "强制刷新 AB Group ID: $oldId")
        }
    }

    private fun resolveAbGroupId(): Int {
        // The cached value wins, so preferences are read only until an id is known. Below, -1
        // marks a missing key.
        abGroupIdOverride?.let { return it }
        // resolve and lazily persist groupId
        val prefs = OpSPUtils.getInstance()
        val existingId = prefs.getInt(AB_GROUP_ID_KEY, -1)

        if (existingId != -1) {
            OpLogUtil.d("ABModelTest", "从本地读取 AB Group ID: $existingId")
            abGroupIdOverride = existingId
            // Copies the id as a string into the global params each time it is loaded or created.
            BaseGlobalParam.abtestGroupId = existingId.toString()
            return existingId
        }

        // 如果不存在，生成一个随机值并保存
        val newId = (0..999).random()
        // Saved before caching so that later instances and refreshAbGroupId read the same bucket.
        // The inclusive range 0..999 matches the 1000 buckets.
        prefs.putInt(AB_GROUP_ID_KEY, newId)
        OpLogUtil.d("ABModelTest", "生成新的 AB Group ID 并保存: $newId")
        abGroupIdOverride = newId
        BaseGlobalParam.abtestGroupId = newId.toString()
        return newId
    }
}
