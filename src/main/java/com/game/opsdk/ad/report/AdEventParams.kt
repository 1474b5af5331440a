/*
 * Builds flat key/value maps of ad event report parameters, one params type per kind of event,
 * from request, fill and show through click, close, errors, reward video, banner timing and the
 * MibeFen events. The types nest by composition: BaseParams is the root, AdRequestParams wraps it,
 * AdShowParams wraps a request, and the click, close, show error and mediation callback types wrap
 * a show. Each toMap first calls its base's toMap and copies that result, then adds its own
 * snake_case keys, so any key an outer level writes replaces the same key from a deeper level.
 * Optional fields are mostly left out when null, while a fixed set of keys per type is always
 * written with "" or "-1" as the fallback.
 */
package com.game.opsdk.ad.report

/**
 * 特定事件参数类，封装了不同广告事件的上报参数
 *
 * Each toMap builds a fresh map on every call.
 * Each nested params type flattens into a Map<String, Any>, whose values cannot be null, so null
 * fields are either dropped or replaced.
 * Only a namespace for the report parameter types; it holds no state.
 */
object AdEventParams {

    /** 空值上报为空字符串 */
    private fun getNotNullValue(value: String?): String = value ?: ""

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
         * Nothing is always written at this level, but the map still carries the three mibefen
         * keys and mibefen_show_state from AdShowParams. For example, a show base that yields 9
         * keys plus creativeId "c1" gives 10 keys, and the four secondary fields add one key each
         * only when non-null.
         */
        fun toMap(): Map<String, Any> = base.toMap().toMutableMap().apply {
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
        /**
         * Matches the click builder plus an optional duration, which is stored as a Long, not a
         * String. Like the other show-based builders, it inherits the always-present mibefen keys
         * from AdShowParams, so close reports keep the same key set as click reports even when
         * every field here is null.
         */
        fun toMap(): Map<String, Any> = base.toMap().toMutableMap().apply {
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
         * Builds on a request base, not a show base, so no show keys such as position or
         * ad_show_id appear and none of them come from AdShowParams. The mibefen keys are written
         * here instead, because nothing below AdRequestParams adds them. The seven error and
         * duration fields are optional and are each dropped when null.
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
         * Adds request identity on top of the base map, and every field here is optional. With
         * BaseParams() and only adUnitId "u1", the result has the four always-present base keys
         * (ad_exp_id, ad_group_id, ug_name, ug_id, all "") plus ad_unit_id, so 5 keys. This map is
         * the starting point for the fill, fill error and show builders.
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
         * Optional values keep their own types in the map: duration as a Long, adValue as a Double
         * and precision as an Int. Readers must not assume every value is a String. The three
         * mibefen keys below are written unconditionally, so a fill report carries them even when
         * the caller set none.
         */
        fun toMap(): Map<String, Any> {
            val map = base.toMap().toMutableMap()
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
         * Adds the secondary mediation and error fields to a show base, and each is optional.
         * There is no fallback for errorCode or errorMessage, so a show error built with both null
         * reports no error keys at all and differs from a plain show map only in any secondary or
         * creative fields.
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
    /**
     * Sits in the middle of the chain: it wraps a request and is itself the base of the click,
     * close, show error and mediation callback params. Any key it writes unconditionally therefore
     * appears in all four of those reports too.
     */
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
        /**
         * With BaseParams(), an AdRequestParams with only adUnitId "u1" and no show fields set,
         * the result has 9 keys: the 4 base keys, ad_unit_id, the three mibefen keys as "" and
         * mibefen_show_state as "-1". validRevenue is still optional and is added only when
         * non-null.
         */
        fun toMap(): Map<String, Any> {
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
            // The fallback here is "-1", not "", so a missing show state reports as "-1" rather
            // than as an empty value.
            baseMap["mibefen_show_state"] = mibefenShowState ?: "-1"
            return baseMap
        }
    }

    // Video ad error event parameters
    data class RewardAdErrorParams(
        val base: BaseParams,
        val error: String? = null,
        val adsUnitId: String? = null,
        val adsName: String? = null,
        val ugName: String? = null,
        val ugId: String? = null
    ) {
        /**
         * Every key this builder adds is always present, using "" for null. Because ug_name and
         * ug_id are written after the base copy, they replace any ug_name or ug_id from
         * BaseParams, with "" when this type's own field is null.
         */
        fun toMap(): Map<String, Any> {
            val map = base.toMap().toMutableMap()
            // A null error is swapped for "" by hand here, which has the same effect as the
            // getNotNullValue helper used for the other keys.
            var error = this.error
            var adUnitId: String? = this.adsUnitId
            if (error == null) { error = "" }
            map["error"] = error
            map["ads_unit_id"] = getNotNullValue(adUnitId)
            // The single local is reassigned to each remaining field in turn and passed through
            // getNotNullValue, so the key written always matches the field read on the line just
            // before it.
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
         * Writes all ten keys unconditionally, so every load-success report has the same key set,
         * with "" for each null field. As in the reward error builder, its ug_name and ug_id
         * overwrite the base values, with "" when this type's own fields are null.
         */
        fun toMap(): Map<String, Any> {
            val map = base.toMap().toMutableMap()
            // The adUnitId local is reused for every field below. Each assignment must stay
            // directly before the map write that reads it, or a value would be reported under the
            // wrong key.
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
            // The cpcType field is reported under the key sub_ad_type, not under a key derived
            // from its own name.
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
            // Here ugName and ugId are optional, so when they are null the ug_name and ug_id
            // values from BaseParams survive, unlike in the reward builders, which overwrite them
            // with "".
            val map = base.toMap().toMutableMap()
            var adUnitId: String? = adsUnitId;
            adUnitId?.let { map["ads_unit_id"] = it }
            ugName?.let { map["ug_name"] = it }
            ugId?.let { map["ug_id"] = it }
            analyzedState?.let { map["analyzed_state"] = it }
            adType?.let { map["ad_type"] = it }

            // The let block returns Unit, which is non-null, so the run branch fires only when
            // networkName itself is null and then writes "". This has the same effect as assigning
            // networkName ?: "".
            networkName?.let { map["network_name"] = it } ?: run { map["network_name"] = "" }
            natAdUnitId?.let { map["nat_ad_unit_id"] = it }
            adsName?.let { map["ads_name"] = it }
            mibefenCreativeId?.let { map["mibefen_creative_id"] = it }
            primaryObject?.let { map["primary_object"] = it }

            // The same let/run pattern guarantees that the two switch keys and mibefen_apikey are
            // present in every analyzed report.
            mibefenMaterialSwitch?.let { map["mibefen_material_switch"] = it } ?: run { map["mibefen_material_switch"] = "" }
            mibefenVoiceSwitch?.let { map["mibefen_voice_switch"] = it } ?: run { map["mibefen_voice_switch"] = "" }
            mibefenApikey?.let { map["mibefen_apikey"] = it } ?: run { map["mibefen_apikey"] = "" }
            return map
        }
    }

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
         * Builds on BaseParams directly, so the request and show keys are absent. block_reason and
         * report_reason are optional and are added only when set.
         */
        fun toMap(): Map<String, Any> = base.toMap().toMutableMap().apply {
            adsUnitId?.let { put("ads_unit_id", it) }
            ugName?.let { put("ug_name", it) }
            ugId?.let { put("ug_id", it) }
            adType?.let { put("ad_type", it) }
            natAdUnitId?.let { put("nat_ad_unit_id", it) }
            blockReason?.let { put("block_reason", it) }
            reportReason?.let { put("report_reason", it) }
            // This is the only key among the blocked-event fields, apart from the three mibefen
            // keys below, that is always written. A null network name becomes "".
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

    /**
     * MibeFenConfigChange 事件参数类
     * 基于 BaseParams，用于封装 MibeFen 配置变更事件的上报参数
     */
    data class MibeFenConfigChangeParams(
        val base: BaseParams,
        val mibefenApikey: String? = null,
        val mibefenVoiceSwitch: String? = null
    ) {
        /**
         * 转换为上报的 Map 参数
         * @return Map<String, Any> 上报的事件参数
         **/
        fun toMap(): Map<String, Any> {
            // 获取基础参数
            val baseMap = base.toMap()

            // 合并事件特定的参数
            val eventParams = baseMap.toMutableMap()
            // Both event keys are always written, so a config change report built from
            // BaseParams() has exactly 6 keys: the 4 base keys plus these two.
            eventParams["mibefen_apikey"] = mibefenApikey ?: ""
            eventParams["mibefen_voice_switch"] = mibefenVoiceSwitch ?: ""

            // 返回合并后的参数
            return eventParams
        }
    }

    /**
     * MibeFenCacheRemove 事件参数类
     * 基于 BaseParams，用于封装 MibeFen 广告缓存移除事件的上报参数
     */
    data class MibeFenCacheRemoveParams(
        val base: BaseParams,
        val mibefenVoiceSwitch: String? = null,
        val mibefenMaterialSwitch: String? = null,
        val mibefenApikey: String? = null,
        val mibefenShowState: String? = null,
        val appId: String? = null,
        val adsUnitId: String? = null,
        val natAdUnitId: String? = null,
        val adsSource: String? = null,
        val adsName: String? = null,
        val ugName: String? = null,
        val adExpId: String? = null,
        val adGroupId: String? = null,
        val ugId: String? = null,
        val adType: String? = null,
        val revenue: Double? = null,
        val networkPlacement: String? = null,
        val networkSourceId: String? = null,
        val networkName: String? = null

    ) {
        /**
         * 转换为上报的 Map 参数
         * @return Map<String, Any> 上报的事件参数
         */
        fun toMap(): Map<String, Any> {
            // 获取基础参数
            val baseMap = base.toMap()

            // 合并事件特定的参数
            val eventParams = baseMap.toMutableMap()
            // These three keys and mibefen_show_state are always present. The show state uses the
            // same "-1" fallback as AdShowParams, so show and cache-removal reports agree on what
            // a missing state looks like.
            eventParams["mibefen_voice_switch"] = mibefenVoiceSwitch ?: ""
            eventParams["mibefen_material_switch"] = mibefenMaterialSwitch ?: ""
            eventParams["mibefen_apikey"] = mibefenApikey ?: ""
            // 展示状态缺省为 "-1"
            eventParams["mibefen_show_state"] = mibefenShowState ?: "-1"
            // The optional fields below are added only when non-null, and revenue is stored as a
            // Double.
            appId?.let { eventParams["app_id"] = it }
            adsUnitId?.let { eventParams["ads_unit_id"] = it }
            natAdUnitId?.let { eventParams["nat_ad_unit_id"] = it }
            adsSource?.let { eventParams["ads_source"] = it }
            adsName?.let { eventParams["ads_name"] = it }
            ugName?.let { eventParams["ug_name"] = it }
            ugId?.let { eventParams["ug_id"] = it }
            adType?.let { eventParams["ad_type"] = it }
            revenue?.let { eventParams["revenue"] = it }
            networkPlacement?.let { eventParams["network_placement"] = it }
            networkSourceId?.let { eventParams["network_source_id"] = it }
            // network_name is always written, with "" when networkName is null.
            eventParams["network_name"] = networkName ?: ""
            // BaseParams already wrote ad_exp_id and ad_group_id, as "" when unset. These two
            // lines replace those values only when this type's own fields are non-null, so a null
            // here keeps the base value rather than blanking it.
            adExpId?.let {eventParams["ad_exp_id"] = it}
            adGroupId?.let {eventParams["ad_group_id"] = it}


            // 返回合并后的参数
            return eventParams
        }
    }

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

    /**
     * Root of every chain in this object. Each other builder starts from a copy of this map, so
     * the keys written here set the minimum key set that every report shares.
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
         * sdk_version, ad_session_id and mediation are optional. The four experiment and user
         * group keys use the let/run pattern: let yields Unit, which is non-null, when the field
         * is set, so run writes "" only for a null field. For example, BaseParams(adSessionId =
         * "s1") gives 5 keys, ad_session_id plus the four always-present keys.
         */
        fun toMap(): Map<String, Any> {
            val map = mutableMapOf<String, Any>()
            sdkVersion?.let { map["sdk_version"] = it }
            adSessionId?.let { map["ad_session_id"] = it }
            mediation?.let { map["mediation"] = it }
            // Experiment and user group fields are always sent, empty when unset
            adExpId?.let { map["ad_exp_id"] = it } ?: run { map["ad_exp_id"] = "" }
            // mutableMapOf keeps insertion order, so these keys come after any optional base keys.
            // An outer builder that overwrites one of them keeps the key in this position.
            adGroupId?.let { map["ad_group_id"] = it } ?: run { map["ad_group_id"] = "" }
            ugName?.let { map["ug_name"] = it } ?: run { map["ug_name"] = "" }
            ugId?.let { map["ug_id"] = it } ?: run { map["ug_id"] = "" }
            return map
        }
    }

    /**
     * Takes BaseParams rather than a request or show base, so none of the request keys or mibefen
     * keys appear. Only the fields listed here are added on top of the base map.
     */
    data class BannerShowTimingParams(
        val base: BaseParams,
        val adVersionCode: String? = null,
        val placement: String? = null,
        val placementId: String? = null,
        val position: String? = null,
        val adShowId: String? = null,
        val placementType: String? = null
    ) {
        /**
         * Every field here is optional. With BaseParams() and no other fields, the result is just
         * the four always-present base keys.
         */
        fun toMap(): Map<String, Any> {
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

    /**
     * Also built straight on BaseParams. It carries placement identity and a duration, but nothing
     * from the request or show chain.
     */
    data class BannerDurationParams(
        val base: BaseParams,
        val placement: String? = null,
        val placementId: String? = null,
        val position: String? = null,
        val adShowId: String? = null,
        val duration: Long? = null
    ) {
        /**
         * The duration is stored as a Long when present. All five fields are optional, so the
         * output can shrink to the base keys alone.
         */
        fun toMap(): Map<String, Any> {
            val map = base.toMap().toMutableMap()
            placement?.let { map["placement"] = it }
            placementId?.let { map["placement_id"] = it }
            position?.let { map["position"] = it }
            adShowId?.let { map["ad_show_id"] = it }
            duration?.let { map["duration"] = it }
            return map
        }
    }

    /**
     * A minimal error report: the base keys plus an optional code and message.
     */
    data class ErrorParams(
        val base: BaseParams,
        val errorCode: String? = null,
        val errorMessage: String? = null
    ) {
        /**
         * Neither error key has a fallback, so when both are null the result equals a copy of the
         * base map.
         */
        fun toMap(): Map<String, Any> {
            val map = base.toMap().toMutableMap()
            errorCode?.let { map["error_code"] = it }
            errorMessage?.let { map["error_message"] = it }
            return map
        }
    }

    // Optional secondary-mediation and revenue details added to the base show parameters
    data class MediationCallbackParams(
        val base: AdShowParams,
        val secondaryNetwork: String? = null,
        val secondaryAdUnitId: String? = null,
        val waterfallName: String? = null,
        val creativeId: String? = null,
        val currency: String? = null,
        val adValue: Double? = null,
        val precision: Int? = null
    ) {

        /**
         * Unlike the other builders, this one is declared to return a MutableMap. Since each call
         * copies the show map first, a caller can add keys to the result without affecting the
         * params object or the maps from later calls.
         */
        fun toMap(): MutableMap<String, Any> = base.toMap().toMutableMap().apply {
            secondaryNetwork?.let { put("secondary_network", it) }
            secondaryAdUnitId?.let { put("secondary_ad_unit_id", it) }
            waterfallName?.let { put("waterfall_name", it) }
            creativeId?.let { put("creative_id", it) }
            currency?.let { put("currency", it) }
            adValue?.let { put("ad_value", it) }
            precision?.let { put("precision", it) }
        }
    }
}
