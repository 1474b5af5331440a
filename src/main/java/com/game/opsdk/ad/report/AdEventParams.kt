package com.game.opsdk.ad.report

/**
 * Each toMap builds a fresh map on every call.
 */
object AdEventParams {

    // ------------------------------ click ------------------------------
    /**
     * 点击事件参数。
     */
    data class AdClickParams(
        val base: AdShowParams,
        val secondaryNetwork: String? = null,
        val secondaryAdUnitId: String? = null,
        val waterfallName: String? = null,
        val creativeId: String? = null
    ) {
        /**
         * Copies the base map so the shared show parameters are never mutated. A key written here
         * replaces a base entry of the same name.
         */
        fun toMap(): Map<String, Any> = base.toMap().toMutableMap().apply {
            // Null fields are left out of the map entirely rather than written as null, since the
            // value type is non-null Any.
            secondaryNetwork?.let { put("secondary_network", it) }
            secondaryAdUnitId?.let { put("secondary_ad_unit_id", it) }
            waterfallName?.let { put("waterfall_name", it) }
            creativeId?.let { put("creative_id", it) }
        }
    }

    // ------------------------------ close ------------------------------
    /**
     * 关闭事件参数。
     */
    data class AdCloseParams(
        val base: AdShowParams,
        val duration: Long? = null,
        val secondaryNetwork: String? = null,
        val secondaryAdUnitId: String? = null,
        val waterfallName: String? = null,
        val creativeId: String? = null
    ) {
        fun toMap(): Map<String, Any> = base.toMap().toMutableMap().apply {
            // Duration stays a Long in the map and is not converted to a string, unlike the other
            // fields.
            duration?.let { put("duration", it) }
            secondaryNetwork?.let { put("secondary_network", it) }
            secondaryAdUnitId?.let { put("secondary_ad_unit_id", it) }
            waterfallName?.let { put("waterfall_name", it) }
            creativeId?.let { put("creative_id", it) }
        }
    }

    // ------------------------------ fill_error ------------------------------
    /**
     * 请求失败事件参数。
     */
    data class AdFillErrorParams(
        val base: AdRequestParams,
        val duration: Long? = null,
        val errorCode: String? = null,
        val networkErrorCode: String? = null,
        val networkErrorMessage: String? = null,
        val secondaryErrorCode: String? = null,
        val secondaryErrorMessage: String? = null,
        val errorMessage: String? = null,
        val mibefenVoiceSwitch: String? = null,
        val mibefenMaterialSwitch: String? = null,
        val mibefenApikey: String? = null
    ) {
        /**
         * Starts from the request parameters rather than the show parameters, because a failed
         * fill has no shown ad.
         */
        fun toMap(): Map<String, Any> = base.toMap().toMutableMap().apply {
            duration?.let { put("duration", it) }
            errorCode?.let { put("error_code", it) }
            networkErrorCode?.let { put("network_error_code", it) }
            networkErrorMessage?.let { put("network_error_message", it) }
            secondaryErrorCode?.let { put("secondary_error_code", it) }
            secondaryErrorMessage?.let { put("secondary_error_message", it) }
            errorMessage?.let { put("error_message", it) }
            // mibefen 字段恒输出，空用 ""
            put("mibefen_voice_switch", mibefenVoiceSwitch ?: "")
            put("mibefen_material_switch", mibefenMaterialSwitch ?: "")
            put("mibefen_apikey", mibefenApikey ?: "")
        }
    }
}
