/*
 * Holds ad attribution fields as plain strings and flattens them into a string map through toMap,
 * where each of the twenty properties appears under exactly one key.
 */
package analytics

data class UserAttributionData(
    val afStatus: String,         // 流量类型（Organic/Non-organic）
    val afAdsetId: String,        // 广告组ID
    val afKeywords: String,       // 关键词
    val afSiteId: String,         // 站点ID
    val afAdset: String,          // 广告组名称
    val afAd: String,             // 广告名称
    val afClickLookback: String,  // 点击回溯窗口
    val afCpi: String,            // 每次安装成本
    val afPmodLookbackWindow: String, // 展示回溯窗口
    val adgroupId: String,        // 广告组ID（兼容）
    val adsetId: String,          // 广告组ID（兼容）
    val adset: String,            // 广告组名称
    val campaignId: String,       // 广告系列ID
    val campaign: String,         // 广告系列名称
    val mediaSource: String,      // 媒体来源
    val advertisingId: String,     // 广告ID
    val origCost: String,         // 原始成本
    val costCentsUsd: String,     // 美分成本
    val clickTime: String,        // 点击时间
    val installTime: String       // 安装时间
) {
    // 转换为Map
    fun toMap(): Map<String, String> {
        // Keys use snake_case attribution names, most with an af_ prefix; origCost, clickTime,
        // installTime and costCentsUsd gain that prefix here, while adgroupId, adsetId and
        // afAdsetId stay separate keys. mapOf keeps this insertion order when the map is iterated.
        return mapOf(
            "adgroup_id" to adgroupId,
            "campaign_id" to campaignId,
            "media_source" to mediaSource,
            "advertising_id" to advertisingId,
            "adset" to adset,
            "adset_id" to adsetId,
            "campaign" to campaign,
            "af_orig_cost" to origCost,
            "af_adset_id" to afAdsetId,
            "af_adset" to afAdset,
            "af_cpi" to afCpi,
            "af_click_lookback" to afClickLookback,
            "af_click_time" to clickTime,
            "af_pmod_lookback_window" to afPmodLookbackWindow,
            "af_install_time" to installTime,
            "af_siteid" to afSiteId,
            "af_status" to afStatus,
            "af_cost_cents_usd" to costCentsUsd,
            "af_ad" to afAd,
            "af_keywords" to afKeywords
        )
    }
}
