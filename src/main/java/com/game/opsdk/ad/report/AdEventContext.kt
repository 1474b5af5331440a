package com.game.opsdk.ad.report

import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.core.param.BaseGlobalParam

/**
 * 广告事件核心上下文
 *
 * 统一管理所有广告相关的基础信息。
 *
 * @property adType 广告类型
 * @property adUnitId MAX SDK 广告单元ID（MAX 平台侧的 ad unit id）
 * @property placementId 广告位程序ID
 * @property placement 广告位推荐位置
 * @property primaryNetwork 首选网络（默认 "max"）
 * @property mediation 中介类型（默认 "max"）
 * @property adExpId AB 实验ID
 * @property adGroupId AB 实验分组ID
 * @property ugName 用户组/广告位名称
 * @property ugId 用户组/广告位ID
 * @property adRequestId 广告请求ID
 * @property adShowId 广告展示ID
 * @property position 广告位置
 * @property mibefenVoiceSwitch MibeFen 语音开关
 * @property mibefenMaterialSwitch MibeFen 素材开关
 * @property mibefenApikey MibeFen API 密钥
 * @property secondaryNetwork 二级网络（从 MAX 回调获取）
 * @property secondaryAdUnitId 二级 AdUnitId（从 MAX 回调获取）
 * @property waterfallName 瀑布流名称（从 MAX 回调获取）
 * @property creativeId 创意ID（从 MAX 回调获取）
 * @property currency 货币类型（从 MAX 回调获取）
 * @property adValue 广告价值（从 MAX 回调获取）
 * @property precision 价格精度（从 MAX 回调获取）
 */
data class AdEventContext(
    // ==================== 基础必填信息 ====================
    val adType: AdType,
    val adUnitId: String,  // MAX SDK 广告单元ID（MAX 平台侧的 ad unit id）
    
    // ==================== MibeFen 关联信息 ====================
    val placementId: String,  // 广告位程序ID
    val placement: String? = null,  // 广告位推荐位置
    
    // ==================== 基础可选信息 ====================
    val primaryNetwork: String = "max",
    val mediation: String = "max",
    
    // ==================== AB 实验相关 ====================
    val adExpId: String? = null,
    val adGroupId: String? = null,
    val ugName: String? = null,
    val ugId: String? = null,
    
    // ==================== 请求和展示信息 ====================
    var adRequestId: String? = null,
    var adShowId: String? = null,
    var position: String? = null,
    
    // ==================== MibeFen 配置相关 ====================
    val mibefenVoiceSwitch: String? = null,
    val mibefenMaterialSwitch: String? = null,
    val mibefenApikey: String? = null,
    
    // ==================== MAX 回调补充信息 ====================
    var secondaryNetwork: String? = null,
    var secondaryAdUnitId: String? = null,
    var waterfallName: String? = null,
    var creativeId: String? = null,
    var currency: String? = null,
    var adValue: Double? = null,
    var precision: Int? = null,
    
    // ==================== 扩展字段 ====================
    val adVersionCode: String? = null,
    val placementType: String? = null,
    val readyStatus: String? = null,
    var mibefenShowState: String? = null,
    var validRevenue: String? = null
) {
    
    /**
     * The factory methods fill in the constructor defaults, so both primaryNetwork and mediation
     * are "max" unless the caller overrides them.
     */
    companion object {
        /**
         * 便利构造函数：创建基础实例
         */
        fun create(
            adType: AdType,
            adUnitId: String,  // MAX SDK 广告单元ID
            primaryNetwork: String = "max",
            mediation: String = "max",
            placementId: String? = null,  // 广告位程序ID
            placement: String? = null,  // 广告位推荐位置
            adExpId: String? = null,
            adGroupId: String? = null,
            ugName: String? = null,
            ugId: String? = null,
            adShowId: String? = null,
            position: String? = null,
            mibefenVoiceSwitch: String? = null,
            mibefenMaterialSwitch: String? = null,
            mibefenApikey: String? = null,
            secondaryNetwork: String? = null,
            secondaryAdUnitId: String? = null
        ): AdEventContext {
            // placementId is non-null on the class, so a missing one is stored as an empty string.
            // Callers that need to tell "absent" from a real id have to check for empty. Request
            // ID and the post-show fields start as null here.
            return AdEventContext(
                adType = adType,
                adUnitId = adUnitId,
                placementId = placementId ?: "",  // 如果没提供 placementId，使用空字符串
                placement = placement,
                primaryNetwork = primaryNetwork,
                mediation = mediation,
                adExpId = adExpId,
                adGroupId = adGroupId,
                ugName = ugName,
                ugId = ugId,
                adShowId = adShowId,
                position = position,
                mibefenVoiceSwitch = mibefenVoiceSwitch,
                mibefenMaterialSwitch = mibefenMaterialSwitch,
                mibefenApikey = mibefenApikey,
                secondaryNetwork = secondaryNetwork,
                secondaryAdUnitId = secondaryAdUnitId
            )
        }
        
        /**
         * 从 OPAdData 创建 AdEventContext
         *
         * 直接从绑定的 OPAdData 创建上下文，
         * 而不需要在每个回调方法中传递扁平的字段。
         */
        fun fromAdData(
            adType: AdType,
            adUnitId: String,
            adData: OPAdData?,
            primaryNetwork: String = "max",
            mediation: String = "max"
        ): AdEventContext {
            // A null adData still yields a usable context with an empty placementId and no AB,
            // user-group or MibeFen fields. Event reporting therefore goes ahead when the bound
            // ad data is absent.
            return if (adData != null) {
                // Empty AB ids and custom names become null instead of empty strings, so reporting
                // sees "not set" in a single form. placementId takes the ad data's own adUnitId,
                // which is separate from the MAX adUnitId argument. The MibeFen material switch is
                // stored as "1" only when the config value is exactly 1; any other number gives
                // "0". The voice switch is the A/B parameter's value, as MibeFenAdListener reports.
                AdEventContext(
                    adType = adType,
                    adUnitId = adUnitId,
                    placementId = adData.adUnitId,  // 广告位程序ID
                    placement = adData.name,  // 广告位推荐位置
                    primaryNetwork = primaryNetwork,
                    mediation = mediation,
                    adExpId = adData.abExperimentProcessing?.abExperimentProcessingId?.takeIf { it.isNotEmpty() },
                    adGroupId = adData.abExperimentProcessing?.abExperimentGroupProcessingId?.takeIf { it.isNotEmpty() },
                    ugName = adData.adUnitCustomName.takeIf { it.isNotEmpty() },
                    ugId = adData.adUnitCustomId.takeIf { it.isNotEmpty() },
                    mibefenVoiceSwitch = BaseGlobalParam.mibefenVoiceSwitch,
                    mibefenMaterialSwitch = if (adData.adUnitConfigs.mibefenMaterialSwitch == 1) "1" else "0"
                )
            } else {
                // 如果没有 adData，使用默认值
                AdEventContext(
                    adType = adType,
                    adUnitId = adUnitId,
                    placementId = "",  // 空值
                    primaryNetwork = primaryNetwork,
                    mediation = mediation
                )
            }
        }
        
        /**
         * 辅助方法：转换 precision 字符串为整数
         */
        fun convertPrecisionToInt(precisionStr: String?): Int? {
            // Case-insensitive match, so "EXACT" and "exact" both give 3. Named levels map to
            // fixed codes: undefined 0, estimated 1, publisher_defined 2, exact 3. Any other text
            // falls back to parsing it as an integer, so "5" gives 5, while "high" or a null input
            // gives null.
            return when (precisionStr?.lowercase()) {
                "publisher_defined" -> 2
                "estimated" -> 1
                "exact" -> 3
                "undefined" -> 0
                else -> precisionStr?.toIntOrNull()
            }
        }
    }
    
    /**
     * 更新 MAX SDK 回调信息
     */
    fun updateMaxAdInfo(
        secondaryNetwork: String? = null,
        secondaryAdUnitId: String? = null,
        waterfallName: String? = null,
        creativeId: String? = null,
        currency: String? = null,
        adValue: Double? = null,
        precision: Int? = null
    ): AdEventContext {
        // Merges the MAX callback fields into a new instance and leaves this one unchanged. A null
        // argument keeps the current value, so a later callback that lacks a field never erases an
        // earlier one. As a result, no field can be reset to null through this method. For
        // example, an adValue of 0.0 replaces an existing value, but a null adValue keeps it.
        return copy(
            secondaryNetwork = secondaryNetwork ?: this.secondaryNetwork,
            secondaryAdUnitId = secondaryAdUnitId ?: this.secondaryAdUnitId,
            waterfallName = waterfallName ?: this.waterfallName,
            creativeId = creativeId ?: this.creativeId,
            currency = currency ?: this.currency,
            adValue = adValue ?: this.adValue,
            precision = precision ?: this.precision
        )
    }
    
    /**
     * 更新请求和展示ID
     */
    fun updateRequestIds(
        adRequestId: String? = null,
        adShowId: String? = null,
        position: String? = null
    ): AdEventContext {
        // Returns a copy in which a null argument keeps the existing ID. An adShowId set at
        // creation therefore survives a later call that passes only adRequestId.
        return copy(
            adRequestId = adRequestId ?: this.adRequestId,
            adShowId = adShowId ?: this.adShowId,
            position = position ?: this.position
        )
    }
    
    /**
     * 更新展示后的信息（用于更新 mibefenShowState 和 validRevenue）
     * 
     * @param mibefenShowState MibeFen 展示状态
     * @param validRevenue 有效展示收益
     * @return 更新后的 AdEventContext
     */
    fun updateShowInfo(
        mibefenShowState: String? = null,
        validRevenue: String? = null
    ): AdEventContext {
        // Uses the same keep-on-null merge as the other update methods, returning a copy. A null
        // validRevenue never clears a revenue that was already recorded.
        return copy(
            mibefenShowState = mibefenShowState ?: this.mibefenShowState,
            validRevenue = validRevenue ?: this.validRevenue
        )
    }
}
