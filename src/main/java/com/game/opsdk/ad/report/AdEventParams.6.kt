package com.game.opsdk.ad.report

/**
 * 特定事件参数类，封装了不同广告事件的上报参数
 */
class AdEventParams {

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
            // Null becomes an empty string so this key is always in the map; any base entry with
            // the same key is overwritten here.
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
            // Switches and API key always appear, as empty strings when null, so the report keeps
            // the same shape whether or not they are set.
            eventParams["mibefen_voice_switch"] = mibefenVoiceSwitch ?: ""
            eventParams["mibefen_material_switch"] = mibefenMaterialSwitch ?: ""
            eventParams["mibefen_apikey"] = mibefenApikey ?: ""
            // 展示状态缺省为 "-1"
            eventParams["mibefen_show_state"] = mibefenShowState ?: "-1"
            // These optional fields are left out entirely when null, unlike the switches above; a
            // base entry with the same key then keeps its base value.
            appId?.let { eventParams["app_id"] = it }
            adsUnitId?.let { eventParams["ads_unit_id"] = it }
            natAdUnitId?.let { eventParams["nat_ad_unit_id"] = it }
            adsSource?.let { eventParams["ads_source"] = it }
            adsName?.let { eventParams["ads_name"] = it }
            ugName?.let { eventParams["ug_name"] = it }
            ugId?.let { eventParams["ug_id"] = it }
            adType?.let { eventParams["ad_type"] = it }
            // Revenue goes in as a Double, not a string, so the map mixes value types under Any.
            revenue?.let { eventParams["revenue"] = it }
            networkPlacement?.let { eventParams["network_placement"] = it }
            networkSourceId?.let { eventParams["network_source_id"] = it }
            // Network name is always present, empty when null, unlike its neighbouring network
            // fields.
            eventParams["network_name"] = networkName ?: ""
            // Experiment and group ids are omitted when null, like the other optional fields.
            adExpId?.let {eventParams["ad_exp_id"] = it}
            adGroupId?.let {eventParams["ad_group_id"] = it}


            // 返回合并后的参数
            return eventParams
        }
    }
}
