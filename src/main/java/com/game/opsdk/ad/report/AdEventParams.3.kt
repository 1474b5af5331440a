package com.game.opsdk.ad.report

class AdEventParams {

    /**
     * 广告展示错误参数 - 用于展示失败时的错误处理
     */
    // === 错误事件类 ===

    data class AdShowErrorParams(
        val base: AdShowParams,
        val secondaryNetwork: String? = null,
        val secondaryAdUnitId: String? = null,
        val waterfallName: String? = null,
        val creativeId: String? = null,
        val errorCode: String? = null,
        val errorMessage: String? = null,
        val secondaryErrorCode: String? = null,
        val secondaryErrorMessage: String? = null
    ) {
        /**
         * Builds on the show map, so show-level and request-level keys are included too; a key set
         * here with the same name would overwrite the inherited value.
         */
        fun toMap(): Map<String, Any> {
            val baseMap = base.toMap().toMutableMap()
            secondaryNetwork?.let { baseMap["secondary_network"] = it }
            secondaryAdUnitId?.let { baseMap["secondary_ad_unit_id"] = it }
            waterfallName?.let { baseMap["waterfall_name"] = it }
            creativeId?.let { baseMap["creative_id"] = it }
            errorCode?.let { baseMap["error_code"] = it }
            errorMessage?.let { baseMap["error_message"] = it }
            secondaryErrorCode?.let { baseMap["secondary_error_code"] = it }
            secondaryErrorMessage?.let { baseMap["secondary_error_message"] = it }
            return baseMap
        }
    }
    data class AdShowParams(
        val base: AdRequestParams,
        val position: String? = null,
        val adShowId: String? = null,
        val adVersionCode: String? = null,
        val placementType: String? = null,
        val readyStatus: String? = null,
        val mibefenVoiceSwitch: String? = null,
        val mibefenMaterialSwitch: String? = null,
        val mibefenApikey: String? = null,
        val validRevenue: String? = null,
        val mibefenShowState: String? = null
    ) {
        fun toMap(): Map<String, Any> {
            // Null fields are skipped entirely, so absent keys mean "not provided"; no value in
            // the map is ever null.
            val baseMap = base.toMap().toMutableMap()
            position?.let { baseMap["position"] = it }
            adShowId?.let { baseMap["ad_show_id"] = it }
            adVersionCode?.let { baseMap["ad_version_code"] = it }
            placementType?.let { baseMap["placement_type"] = it }
            readyStatus?.let { baseMap["ready_status"] = it }
            // Unlike the optional fields, the three mibefen keys are always present: a null value
            // is written as an empty string, so consumers can rely on the key existing.
            baseMap["mibefen_voice_switch"] = mibefenVoiceSwitch ?: ""
            baseMap["mibefen_material_switch"] = mibefenMaterialSwitch ?: ""
            baseMap["mibefen_apikey"] = mibefenApikey ?: ""
            validRevenue?.let { baseMap["valid_revenue"] = it }
            // A null show state is reported as "-1" rather than omitted, keeping the key present
            // in every show event.
            baseMap["mibefen_show_state"] = mibefenShowState ?: "-1"
            return baseMap
        }
    }

}
