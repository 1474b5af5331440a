package com.game.opsdk.ad.report

/**
 * Each nested params type flattens into a Map<String, Any>, whose values cannot be null, so null
 * fields are either dropped or replaced.
 */
class AdEventParams {

    // Video ad error event parameters
    data class RewardAdErrorParams(
        val base: BaseParams,
        val error: String? = null,
        val adsUnitId: String? = null,
        val adsName: String? = null,
        val ugName: String? = null,
        val ugId: String? = null
    ) {
        fun toMap(): Map<String, Any> {
            // Keys set below overwrite any base entry with the same name, because they are written
            // after the copy.
            val map = base.toMap().toMutableMap()
            // A null error becomes an empty string so the "error" key is always present and the
            // map stays non-null.
            var error = this.error
            var adUnitId: String? = this.adsUnitId
            if (error == null) { error = "" }
            map["error"] = error
            // One reused variable holds each field in turn; only the key paired with each
            // assignment matters.
            map["ads_unit_id"] = getNotNullValue(adUnitId)
            adUnitId = this.adsName
            map["ads_name"] = getNotNullValue(adUnitId)
            adUnitId = this.ugName
            map["ug_name"] = getNotNullValue(adUnitId)
            adUnitId = this.ugId
            map["ug_id"] = getNotNullValue(adUnitId)
            return map
        }
    }

    // 视频激励加载成功
    data class RewardAdLoadSucParams(
        val base: BaseParams,
        val adsUnitId: String? = null,
        val adsName: String? = null,

        val ugName: String? = null,
        val ugId: String? = null,
        val analyzedState: String? = null,
        val adType: String? = null,
        val cpcType: String? = null,
        val network_name: String? = null,
        val nat_ad_unit_id: String? = null,
        val mibefen_creative_id: String? = null
    ) {
        /**
         * Every key is written even when its field is null, so consumers always see the same ten
         * keys on top of the base parameters; cpcType is sent under "sub_ad_type".
         */
        fun toMap(): Map<String, Any> {
            val map = base.toMap().toMutableMap()
            var adUnitId: String? = this.adsUnitId
            map["ads_unit_id"] = getNotNullValue(adUnitId)
            adUnitId = this.adsName
            map["ads_name"] = getNotNullValue(adUnitId)
            adUnitId = this.ugName
            map["ug_name"] = getNotNullValue(adUnitId)
            adUnitId = this.ugId
            map["ug_id"] = getNotNullValue(adUnitId)
            adUnitId = this.analyzedState
            map["analyzed_state"] = getNotNullValue(adUnitId)
            adUnitId = this.adType
            map["ad_type"] = getNotNullValue(adUnitId)
            adUnitId = this.cpcType
            map["sub_ad_type"] = getNotNullValue(adUnitId)
            adUnitId = this.network_name
            map["network_name"] = getNotNullValue(adUnitId)
            adUnitId = this.nat_ad_unit_id
            map["nat_ad_unit_id"] = getNotNullValue(adUnitId)
            adUnitId = this.mibefen_creative_id
            map["mibefen_creative_id"] = getNotNullValue(adUnitId)
            return map
        }
    }


    // MibeFen analyzed event parameters
    data class MibeFenAnalyzedParams(
        val base: BaseParams,
        val adsUnitId: String? = null,
        val ugName: String? = null,
        val ugId: String? = null,
        val analyzedState: String? = null,
        val adType: String? = null,
        val natAdUnitId: String? = null,
        val adsName: String? = null,
        val mibefenCreativeId: String? = null,
        val mibefenApikey: String? = null,
        val primaryObject: String? = null,
        val mibefenVoiceSwitch: String? = null,
        val mibefenMaterialSwitch: String? = null,
        val networkName: String? = null
    ) {
        /**
         * Unlike the other two builders, most fields here are left out of the map when null rather
         * than sent as empty strings; only network_name and the three MibeFen switch/key fields
         * are always present.
         */
        fun toMap(): Map<String, Any> {
            val map = base.toMap().toMutableMap()
            var adUnitId: String? = adsUnitId;
            adUnitId?.let { map["ads_unit_id"] = it }
            ugName?.let { map["ug_name"] = it }
            ugId?.let { map["ug_id"] = it }
            analyzedState?.let { map["analyzed_state"] = it }
            adType?.let { map["ad_type"] = it }

            // The ?: branch runs only when networkName is null, because map assignment inside let
            // returns Unit, not null, so the key is never written twice.
            networkName?.let { map["network_name"] = it } ?: run { map["network_name"] = "" }
            natAdUnitId?.let { map["nat_ad_unit_id"] = it }
            adsName?.let { map["ads_name"] = it }
            mibefenCreativeId?.let { map["mibefen_creative_id"] = it }
            primaryObject?.let { map["primary_object"] = it }

            mibefenMaterialSwitch?.let { map["mibefen_material_switch"] = it } ?: run { map["mibefen_material_switch"] = "" }
            mibefenVoiceSwitch?.let { map["mibefen_voice_switch"] = it } ?: run { map["mibefen_voice_switch"] = "" }
            mibefenApikey?.let { map["mibefen_apikey"] = it } ?: run { map["mibefen_apikey"] = "" }
            return map
        }
    }
}
