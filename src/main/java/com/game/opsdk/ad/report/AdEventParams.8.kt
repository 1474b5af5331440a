package com.game.opsdk.ad.report

object AdEventParams {

    /**
     * Every field defaults to null, so BaseParams() still yields the four always-sent keys with
     * empty values.
     */
    data class BaseParams(
        val sdkVersion: String? = null,
        val adSessionId: String? = null,
        val mediation: String? = null,
        val adExpId: String? = null,
        val adGroupId: String? = null,
        val ugName: String? = null,
        val ugId: String? = null
    ) {
        /**
         * Null fields are left out, so consumers must not expect sdk_version, ad_session_id or
         * mediation to be present.
         */
        fun toMap(): Map<String, Any> {
            val map = mutableMapOf<String, Any>()
            sdkVersion?.let { map["sdk_version"] = it }
            adSessionId?.let { map["ad_session_id"] = it }
            mediation?.let { map["mediation"] = it }
            // Experiment and user group fields are always sent, empty when unset
            adExpId?.let { map["ad_exp_id"] = it } ?: run { map["ad_exp_id"] = "" }
            adGroupId?.let { map["ad_group_id"] = it } ?: run { map["ad_group_id"] = "" }
            ugName?.let { map["ug_name"] = it } ?: run { map["ug_name"] = "" }
            ugId?.let { map["ug_id"] = it } ?: run { map["ug_id"] = "" }
            return map
        }
    }

    data class BannerShowTimingParams(
        val base: BaseParams,
        val adVersionCode: String? = null,
        val placement: String? = null,
        val placementId: String? = null,
        val position: String? = null,
        val adShowId: String? = null,
        val placementType: String? = null
    ) {
        fun toMap(): Map<String, Any> {
            // Starts from the base keys; none of the names added below clash with base keys, so
            // base values are never replaced.
            val map = base.toMap().toMutableMap()
            adVersionCode?.let { map["ad_version_code"] = it }
            placement?.let { map["placement"] = it }
            placementId?.let { map["placement_id"] = it }
            position?.let { map["position"] = it }
            adShowId?.let { map["ad_show_id"] = it }
            placementType?.let { map["placement_type"] = it }
            return map
        }

    }

    data class BannerDurationParams(
        val base: BaseParams,
        val placement: String? = null,
        val placementId: String? = null,
        val position: String? = null,
        val adShowId: String? = null,
        val duration: Long? = null
    ) {
        fun toMap(): Map<String, Any> {
            val map = base.toMap().toMutableMap()
            placement?.let { map["placement"] = it }
            placementId?.let { map["placement_id"] = it }
            position?.let { map["position"] = it }
            adShowId?.let { map["ad_show_id"] = it }
            // Duration stays a Long rather than being turned to a string, so the map carries mixed
            // value types.
            duration?.let { map["duration"] = it }
            return map
        }
    }

    /**
     * Both error fields are optional; with neither set, the map holds only the base keys.
     */
    data class ErrorParams(
        val base: BaseParams,
        val errorCode: String? = null,
        val errorMessage: String? = null
    ) {
        fun toMap(): Map<String, Any> {
            val map = base.toMap().toMutableMap()
            errorCode?.let { map["error_code"] = it }
            errorMessage?.let { map["error_message"] = it }
            return map
        }
    }
}
