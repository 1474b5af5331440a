package com.game.opsdk.ad.report

/**
 * Only a namespace for the MibeFen report parameter types; it holds no state.
 */
class AdEventParams {
    

    // MibeFen 初始化结束参数
    data class MibeFenConfigFinishParams(
        val base: BaseParams,
        val initStatus: String? = null,    // 初始化状态
        val errorMsg: String? = null,      // 错误信息
        val mibefenApikey: String? = null,
        val mibefenVoiceSwitch: String? = null
    ) {
        /**
         * Starts from a copy of the base fields, so these keys override any base key with the same
         * name. A null initStatus or errorMsg leaves its key out, while the MibeFen key and voice
         * switch are always sent, as "" when null.
         */
        fun toMap(): Map<String, Any> = base.toMap().toMutableMap().apply {
            initStatus?.let { put("init_status", it) }
            errorMsg?.let { put("error_msg", it) }
            put("mibefen_apikey", mibefenApikey ?: "")
            put("mibefen_voice_switch", mibefenVoiceSwitch ?: "")
        }
    }

    // MibeFen 拦截事件参数
    data class MibeFenIncidentParams(
        val base: BaseParams,
        val adsUnitId: String? = null, // 广告位ID
        val ugName: String? = null,
        val ugId: String? = null,
        val adType: String? = null,
        val natAdUnitId: String? = null,
        val mibefenApikey: String? = null,
        val adsName: String? = null,
        val mibefenCreativeId: String? = null,       // MibeFen 素材 ID
        val blockReason: String? = null,   // 拦截原因
        val reportReason: String? = null,  // 举报原因
        val primaryObject: String? = null, // 主要对象
        val mibefenVoiceSwitch: String? = null,     // MibeFen 声音开关
        val mibefenMaterialSwitch: String? = null,  // MibeFen 素材开关
        val networkName: String? = null
    ) {
        /**
         * Ten optional fields are added only when set, but network name and the three MibeFen
         * keys are always present, falling back to "" when null, so every incident report carries
         * them.
         */
        fun toMap(): Map<String, Any> = base.toMap().toMutableMap().apply {
            adsUnitId?.let { put("ads_unit_id", it) }
            ugName?.let { put("ug_name", it) }
            ugId?.let { put("ug_id", it) }
            adType?.let { put("ad_type", it) }
            natAdUnitId?.let { put("nat_ad_unit_id", it) }
            adsName?.let { put("ads_name", it) }
            mibefenCreativeId?.let { put("mibefen_creative_id", it) }
            blockReason?.let { put("block_reason", it) }
            reportReason?.let { put("report_reason", it) }
            primaryObject?.let { put("primary_object", it) }
            put("network_name", networkName ?: "")
            put("mibefen_voice_switch", mibefenVoiceSwitch ?: "")
            put("mibefen_material_switch", mibefenMaterialSwitch ?: "")
            put("mibefen_apikey", mibefenApikey ?: "")
        }
    }
}
