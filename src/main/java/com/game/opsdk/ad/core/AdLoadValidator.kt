/*
 * Gathers three separate pre-load checks: position id, network reachability and ad data status.
 * Each check logs a warning under "OPAdLog" and returns false when it fails, so callers only act
 * on the boolean.
 */
package com.game.opsdk.ad.core

import android.content.Context
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.utils.DeviceUtils
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 广告加载前置校验器
 *
 * 集中管理三项校验逻辑。
 */
object AdLoadValidator {

    /**
     * 校验广告位 [positionId] 是否有效
     * @return true 表示有效，false 表示已打印警告日志
     */
    fun isValidPositionId(positionId: String?): Boolean {
        // isNullOrBlank rejects null, an empty string and whitespace such as "  ".
        if (positionId.isNullOrBlank()) {
            OpLogUtil.w("OPAdLog", "广告位 ID 为空")
            return false
        }
        return true
    }

    /**
     * 校验当前网络是否可用
     * @return true 表示网络可用
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) {
            OpLogUtil.w("OPAdLog", "Context 为空，无法检查网络")
            return false
        }
        val status =  DeviceUtils.getNetworkStatus(context)
        // Only these two status strings mean offline; any other value, such as "wifi", counts as
        // connected.
        val connected = status != "disconnected" && status != "unknown"
        if (!connected) {
            OpLogUtil.w("OPAdLog", "网络不可用: $status")
        }
        return connected
    }

    /**
     * 校验广告数据 [adData] 是否有效
     * @return true 表示数据有效（status == 1）
     */
    fun isValidAdData(adData: OPAdData?): Boolean {
        if (adData == null) {
            OpLogUtil.w("OPAdLog", "广告数据为空")
            return false
        }
        // Only a status of exactly 1 passes, so 0 and 2 both fail.
        if (adData.status != 1) {
            OpLogUtil.w("OPAdLog", "广告数据状态不是 1: ${adData.status}")
            return false
        }
        return true
    }
}
