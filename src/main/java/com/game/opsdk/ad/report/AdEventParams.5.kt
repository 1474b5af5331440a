package com.game.opsdk.ad.report

// This file shows part of the class AdEventParams: a nested data class for MibeFen blocked-ad
// reports, with its conversion to a map. Other parts of the class hold its remaining members.
// Used here, declared in other parts:
//   class BaseParams
class AdEventParams {
    /**
     * MibeFen 广告屏蔽上报字段。
     */
    data class MibeFenBlockedParams(
        val base: BaseParams,
        val adsUnitId: String? = null,   // ads_unit_id
        val ugName: String? = null,    // ug_name
        val ugId: String? = null,    // ug_id
        val adType: String? = null,  // ad_type
        val natAdUnitId: String? = null,    // nat_ad_unit_id
        val blockReason: String? = null,     // block_reason
        val reportReason: String? = null,     // report_reason
        val networkName: String? = null,    // network_name
        val mibefenCreativeId: String? = null, // mibefen_creative_id
        val mibefenApikey: String? = null, // mibefen_apikey
        val primaryObject: String? = null, // primary_object
        val mibefenVoiceSwitch: String? = null, // mibefen_voice_switch
        val mibefenMaterialSwitch: String? = null, // mibefen_material_switch
    ) {
        /**
         * Starts from a mutable copy of base.toMap(), so a field key that matches a base key
         * overwrites the base value. Optional fields are added only when non-null, so absent
         * values leave no key.
         */
        fun toMap(): Map<String, Any> = base.toMap().toMutableMap().apply {
            adsUnitId?.let { put("ads_unit_id", it) }
            ugName?.let { put("ug_name", it) }
            ugId?.let { put("ug_id", it) }
            adType?.let { put("ad_type", it) }
            natAdUnitId?.let { put("nat_ad_unit_id", it) }
            blockReason?.let { put("block_reason", it) }
            reportReason?.let { put("report_reason", it) }
            // network_name is always present, with an empty string when null, unlike the optional
            // keys above.
            put("network_name", networkName ?: "")
            mibefenCreativeId?.let { put("mibefen_creative_id", it) }
            primaryObject?.let { put("primary_object", it) }
            // The two switch keys and mibefen_apikey are always written, falling back to an empty
            // string when null.
            put("mibefen_material_switch", mibefenMaterialSwitch ?: "")
            put("mibefen_voice_switch", mibefenVoiceSwitch ?: "")
            put("mibefen_apikey", mibefenApikey ?: "")
        }
    }

}
