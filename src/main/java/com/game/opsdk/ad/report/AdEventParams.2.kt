package com.game.opsdk.ad.report

class AdEventParams {

    /**
     * 广告请求上报参数
     */
    data class AdRequestParams(
        val base: BaseParams,

        /** 首选广告网络 */
        val primaryNetwork: String? = null,

        /** 广告单元 id */
        val adUnitId: String? = null,

        /** 广告位 */
        val placement: String? = null,

        /** 广告位 id */
        val placementId: String? = null,

        /** 广告类型 */
        val adType: String? = null,

        /** 广告请求id */
        val adRequestId: String? = null
    ) {
        /**
         * Keys from base come first; a non-null field here overwrites any base entry with the same
         * key, and a null field leaves the base value in place.
         */
        fun toMap(): Map<String, Any> {
            val map = base.toMap().toMutableMap()
            primaryNetwork?.let { map["primary_network"] = it }
            adUnitId?.let { map["ad_unit_id"] = it }
            placement?.let { map["placement"] = it }
            placementId?.let { map["placement_id"] = it }
            adType?.let { map["ad_type"] = it }
            adRequestId?.let { map["ad_request_id"] = it }
            return map
        }
    }

    /**
     * 广告填充上报参数
     */
    data class AdFillParams(
        val base: AdRequestParams,
        
        /** 时长 */
        val duration: Long? = null,

        /** 填充的广告价值 */
        val adValue: Double? = null,

        /** 第二广告网络 */
        val secondaryNetwork: String? = null,

        /** 第二广告 id */
        val secondaryAdUnitId: String? = null,

        /** 瀑布流 */
        val waterfallName: String? = null,

        /** 广告创意 id */
        val creativeId: String? = null,

        /** 货币 */
        val currency: String? = null,

        /** 精度 */
        val precision: Int? = null,

        /** MibeFen 监测 - 语音开关 */
        val mibefenVoiceSwitch: String? = null,

        /** MibeFen 监测 - 素材开关 */
        val mibefenMaterialSwitch: String? = null,

        /** MibeFen 监测 - apikey */
        val mibefenApikey: String? = null
    ) {
        /**
         * Builds on the full request map, so every request key is also sent with the fill event.
         */
        fun toMap(): Map<String, Any> {
            val map = base.toMap().toMutableMap()
            // Null fields are skipped rather than written, because the map's value type is
            // non-null Any.
            duration?.let { map["duration"] = it }
            adValue?.let { map["ad_value"] = it }
            secondaryNetwork?.let { map["secondary_network"] = it }
            secondaryAdUnitId?.let { map["secondary_ad_unit_id"] = it }
            waterfallName?.let { map["waterfall_name"] = it }
            creativeId?.let { map["creative_id"] = it }
            currency?.let { map["currency"] = it }
            precision?.let { map["precision"] = it }
            // MibeFen 字段总是上报，缺省为空字符串
            map["mibefen_voice_switch"] = mibefenVoiceSwitch ?: ""
            map["mibefen_material_switch"] = mibefenMaterialSwitch ?: ""
            map["mibefen_apikey"] = mibefenApikey ?: ""
            return map
        }
    }

}
